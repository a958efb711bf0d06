/*
 * Shows message-center complaints as list rows, cutting each row's fields out of one string joined
 * by the markers "-deliver_no-", "-create_time-", "-content-" and "-photo-". The constructor sets
 * selection mode, one pre-marked position and the ids with new replies, and getList later swaps in
 * the set of marked positions. In selection mode getView hides the arrow and marks chosen rows.
 * Otherwise it shows or hides a notify dot by asking getVisibility whether the row's id has a
 * reply.
 */
package com.allanor.kuaidi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 消息中心:投诉列表适配器
 *
 */
public class ComplainListAdapter extends ArrayAdapter<String> {

	/**
	 * When true, rows act as a selection list instead of showing reply dots.
	 */
	private boolean flag;
	/**
	 * Position to mark in selection mode; -2 marks every row.
	 */
	private int index;
	private boolean show_flag;
	/**
	 * Marked positions as decimal strings, compared with each row's position.
	 */
	private List<String> index_list=new ArrayList<String>();
	private List<String> list_notify=new ArrayList<String>();
	private String id="";
	private String order;
	public ComplainListAdapter(Context context, List<String> objects,boolean flag,int i,List<String> list_notify) {
		super(context, 0, objects);
		this.flag=flag;
		this.index=i;
		this.list_notify=list_notify;
	}
	
	/**
	 * Replaces the marked positions without refreshing, so rows change only when the list is next
	 * drawn.
	 */
	public void getList(List<String> tolist){
		this.index_list=tolist;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String str=getItem(position);
		// With "A1-deliver_no-T-create_time-C-content-X-photo-7", id is "7" and order is "A1"; a
		// string without "-deliver_no-" makes substring(0,-1) throw.
		id=str.substring(str.indexOf("-photo-")+7);
		order=str.substring(0,str.indexOf("-deliver_no-"));
		
		ViewHolder holder=null;
		if(null==convertView){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_center_list_item, null);
			holder=new ViewHolder();
			holder.tv_order=((TextView)convertView.findViewById(R.id.tv_message_center_list_item_order));
			holder.tv_content=((TextView)convertView.findViewById(R.id.tv_message_center_list_item_content));
			holder.tv_time=((TextView)convertView.findViewById(R.id.tv_message_center_list_item_time));
			holder.iv=((ImageView) convertView.findViewById(R.id.iv_message_jiantou));
			holder.iv_select=((ImageView) convertView.findViewById(R.id.iv_findbranch_item));
			holder.iv_notify=((ImageView) convertView.findViewById(R.id.iv_message_notify));
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		show_flag=false;
		if(flag){
			holder.iv.setVisibility(View.GONE);
			holder.iv_select.setVisibility(View.VISIBLE);
			for (int i = 0; i < index_list.size(); i++) {
				if(new StringBuilder(String.valueOf(position)).toString().equals(index_list.get(i))){
					show_flag=true;
				}
			}
			if(show_flag){
				holder.iv_select.setImageResource(R.drawable.icon_deleteselect);
			}else{
				holder.iv_select.setImageDrawable(null);
			}
			
			// Applied after the list check, so this mark shows even when the position is not in
			// index_list.
			if(position==index||index==-2){
				holder.iv_select.setImageResource(R.drawable.icon_deleteselect);
			}
		}else{
			// Only flips between VISIBLE and INVISIBLE, so a dot that is GONE stays GONE.
			if(getVisibility(id)&&holder.iv_notify.getVisibility()==View.INVISIBLE){
				holder.iv_notify.setVisibility(View.VISIBLE);
			}else if(!getVisibility(id)&&holder.iv_notify.getVisibility()==View.VISIBLE){
				holder.iv_notify.setVisibility(View.INVISIBLE);
			}
		}
		holder.tv_order.setText("运单号: "+order);
		holder.tv_order.setTag(str);
		// For the example string the content view shows "C" and the time view shows "T"; the
		// offsets 13 and 12 are the marker lengths.
		holder.tv_content.setText(str.substring(str.indexOf("-create_time-")+13,str.indexOf("-content-")));
		holder.tv_time.setText(str.substring(str.indexOf("-deliver_no-")+12,str.indexOf("-create_time-")));
		return convertView;
	}
	/**
	 * 根据从数据库读取的投诉ID判断对应的投诉ID是否有新回复
	 * @param id 当前需要判断的投诉id
	 * @return true:代表有新回复	false:代表无新回复
	 */
	public boolean getVisibility(String id) {
		for(int i=0;i<list_notify.size();i++){
			if(id.equals(list_notify.get(i))){
				return true;
			}
		}
		return false;
	}
	
	public static class ViewHolder{
		TextView tv_order;
		TextView tv_content;
		TextView tv_time;
		ImageView iv;
		ImageView iv_select;
		ImageView iv_notify;
	}

}
