/*
 * Renders message-list rows from LiuyanInfo items, each with a brand logo, an unread marker, two
 * text lines chosen by a display mode, and a formatted time. In selection mode a selection icon
 * replaces the arrow and is marked when the row's target id appears in the deletion list supplied
 * by the caller. setList swaps the data, deletion list and selection mode together and triggers a
 * redraw. The data list and inflater come from MyBaseAdapter.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.HttpResultInterface;
import com.allanor.kuaidi.entity.LiuyanInfo;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends MyBaseAdapter {
	private boolean flag;// 是否显示选择框
	private List<HttpResultInterface> del_list;// 删除的数据
	/**
	 * Formats the epoch milliseconds derived from each item's speak_time.
	 */
	private SimpleDateFormat sDateFormat;
	private int type = 0;// 0——显示快递员与店铺名 1——显示运单号

	public MessageListAdapter(Activity context, List<HttpResultInterface> objects,
			boolean flag,List<HttpResultInterface> del_list,int type) {
		super(context, objects);
		this.flag=flag;
		this.type=type;
		this.del_list=del_list;
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	public List<HttpResultInterface> getDateList(){
		return dataList;
	}
	
	/**
	 * A null list keeps the current data, while d_list and isShow replace the old values
	 * unconditionally before the redraw.
	 */
	public void setList(List<HttpResultInterface> list,ArrayList<HttpResultInterface> d_list,boolean isShow){
		this.flag=isShow;
		if (list!=null) {
			dataList=list;
		}
		del_list=d_list;		
		notifyDataSetChanged();
	}
	
	public boolean isFlag(){
		return flag;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// A fresh row and holder are inflated on every call and convertView is not reused.
		final ViewHolder holder=new ViewHolder();
		convertView = inflater.inflate(R.layout.message_center_list_item, parent,false);
		holder.item_icon = (ImageView) convertView.findViewById(R.id.iv_message_center_list_item);
		holder.item_view=convertView.findViewById(R.id.item_message_view);
		holder.tv_order = (TextView) convertView.findViewById(R.id.tv_message_center_list_item_order);
		holder.tv_content = (TextView) convertView.findViewById(R.id.tv_message_center_list_item_content);
		holder.tv_time = (TextView) convertView.findViewById(R.id.tv_message_center_list_item_time);
		holder.iv = (ImageView) convertView.findViewById(R.id.iv_message_jiantou);
		holder.iv_select=(ImageView) convertView.findViewById(R.id.iv_findbranch_item);	
		holder.iv_notify=(ImageView) convertView.findViewById(R.id.iv_message_notify);
		
		convertView.setTag(holder);
		
		try {
			// Items are cast to LiuyanInfo; any exception during binding is caught at the end,
			// returning the row with whatever was set so far.
			LiuyanInfo info=(LiuyanInfo)getItem(position);
			if (info!=null) {
				info.getExp_no();
				String lyid=info.getTarget_id();
				String brand=info.getBrand();
				
			    if(flag){
			    	holder.iv.setVisibility(View.GONE);
			    	holder.iv_select.setVisibility(View.VISIBLE);
			    	boolean show_flag=false;
			    	// Linear scan: the row counts as selected if any deletion entry has the same
			    	// target id.
			    	for (int i = 0; i < del_list.size(); i++) {
			    		LiuyanInfo delInfo=(LiuyanInfo)del_list.get(i);
						if (lyid.equals(delInfo.getTarget_id())) {
							show_flag=true;
							break;
						}
					}
					
					if (show_flag) {
						holder.iv_select.setImageResource(R.mipmap.qrcode_icon_selected);
					}else {
						holder.iv_select.setImageResource(R.mipmap.qrcode_icon_position);
					}
			    }
				
				String lycount=info.getNrCount();
			    // The unread marker stays hidden for a blank count or "0" and shows for any other
			    // value, such as "3".
			    if(Utility.isBlank(lycount) || "0".equals(lycount)){
			    	holder.iv_notify.setVisibility(View.INVISIBLE);
			    }else{
			    	holder.iv_notify.setVisibility(View.VISIBLE);
			    }
				
				//根据快递品牌logo编号加载品牌logo：
				int value = Utility.getExpressLogo(brand, R.mipmap.icon_liuyan);
				
				holder.item_icon.setImageResource(value);
				
				// Mode 0: the first line is the brand's express label, plus " • courier" when a
				// courier name exists; the second line is the shop name, with item_view hidden
				// when there is none.
				if (type==0) {
					String expressNoStr = AllInterface.getExpressNoStr(brand);
					String courier_name=info.getCourier_name();
					
					if(!Utility.isBlank(courier_name)){
						holder.tv_order.setText(expressNoStr+" \u2022 "+courier_name);
					}else{
						holder.tv_order.setText(expressNoStr);
					}
					
					String content = "";
					String shop_name=info.getShop_name();
					if (!Utility.isBlank(shop_name)) {
						holder.item_view.setVisibility(View.VISIBLE);
						content=shop_name;
					}else {
						holder.item_view.setVisibility(View.GONE);
						content="";
					}
					
					holder.tv_content.setText(content);	
				}else if(type==1){
					// Mode 1 shows the waybill number and always hides item_view; any other type
					// value leaves both lines as inflated.
					holder.tv_order.setText(AllInterface.getExpressNoStr(brand));
					holder.tv_content.setText(info.getExp_no());
					holder.item_view.setVisibility(View.GONE);
				}
				
				String str_time="";
				try {
					str_time=info.getSpeak_time();
					// speak_time is read as epoch seconds with an optional fraction:
					// "1500000000.75" is cut to "1500000000", and appending "000" gives
					// 1500000000000 milliseconds.
					if (str_time.contains(".")) {
						str_time=str_time.substring(0, str_time.indexOf("."));
					}
					long currentTime =Long.parseLong(str_time+"000");
					str_time = sDateFormat.format(currentTime);
				} catch (Exception e) {
					// A null, non-numeric or otherwise unparsable time leaves the time text empty.
					str_time="";
				}
				holder.tv_time.setText(str_time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Holds the row's views; it is only set as the tag, since rows are rebuilt on each call.
	 */
	private class ViewHolder {
		private ImageView item_icon;
		private TextView tv_order;
		private TextView tv_content;
		private TextView tv_time;
		private ImageView iv;
		private ImageView iv_select;
		private ImageView iv_notify;
		private View item_view;
	}
	
}
