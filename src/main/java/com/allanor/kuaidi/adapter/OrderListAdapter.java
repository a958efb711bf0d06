/*
 * ListView adapter for pickup orders. getView inflates a fresh row on every call, maps the
 * order_state code to a label and colour, and picks a logo and a name line. setList swaps in new
 * data, a selection list and the selection-mode flag together, then refreshes. In selection mode,
 * each row shows a selector that is marked when its order number appears in del_list.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.okhttp.entity.ResultOrderInfo;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 类功能说明: 上门揽件列表
 */
public class OrderListAdapter extends MyBaseAdapter {
	private Resources resources;
	private boolean flag;
	/**
	 * Orders currently selected, matched to rows by order number rather than by reference.
	 */
	private ArrayList<ResultOrderInfo> del_list;
	public OrderListAdapter(Activity context, List<ResultOrderInfo> objects,boolean flag ) {
		super(context, objects);
		this.flag = flag;
		this.resources = context.getResources();
	}
	/**
	 * A null list keeps the current data, but del_list and the flag are always replaced.
	 */
	public void setList(List<ResultOrderInfo> list,ArrayList<ResultOrderInfo> del_list,boolean isShow) {
		this.flag = isShow;
		if(list != null){
			dataList = list;
		}
		this.del_list = del_list;
		notifyDataSetChanged();
	}
	public List<ResultOrderInfo> getList(){
		return dataList;
	}
	public boolean isFlag(){
		return flag;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.findbranch_item, parent, false);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_branch_item_express);
		TextView tv_firmname = (TextView) view.findViewById(R.id.tv_branch_item_firmname);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_branch_item_time);
		TextView tv_status = (TextView) view.findViewById(R.id.tv_branch_item_status);
		ImageView iv_select = (ImageView) view.findViewById(R.id.iv_findbranch_item);
		ResultOrderInfo info = (ResultOrderInfo) getItem(position);
        // A row whose number matches no selected order keeps the selector image from the layout.
        // An empty or null del_list marks nothing.
        if(flag){
            iv_select.setVisibility(View.VISIBLE);
            if(del_list == null || del_list.size() == 0)
            	 ;
            else{
	            for(ResultOrderInfo rInfo : del_list){
	            	if(info.getOrder_number().equals(rInfo.getOrder_number())){
	            		iv_select.setImageResource(R.mipmap.qrcode_icon_selected);
	            		break;
	            	}
	            }
            }
        
         }
		String time = info.getCreate_time();
		String status = info.getOrder_state();
		String expressCode = info.getExpress_rand();
		tv_time.setText(time);
		// Two codes share the same label and colour. An unknown code gets the fallback label and
		// keeps the layout's text colour.
		if("wait_deal".equals(status) || "undistributed".equals(status)){
			tv_status.setText("待受理");
			tv_status.setTextColor(resources.getColor(R.color.order2));
		}else if("distributedfail".equals(status)){
			tv_status.setText("分配失败");
			tv_status.setTextColor(resources.getColor(R.color.order3));
		}else if("dealed".equals(status)){
			tv_status.setText("已受理");
			tv_status.setTextColor(resources.getColor(R.color.order1));
		}else if("canceled".equals(status)){
			tv_status.setText("已取消");
			tv_status.setTextColor(resources.getColor(R.color.order4));
		}else if("rejected".equals(status)){
			tv_status.setText("已拒绝");
			tv_status.setTextColor(resources.getColor(R.color.order3));
		}else if("closed".equals(status)){
			tv_status.setText("已关闭");
			tv_status.setTextColor(resources.getColor(R.color.order5));
		}else if("pickup".equals(status)){
			tv_status.setText("已完成");
			tv_status.setTextColor(resources.getColor(R.color.order1));
		}else{
			tv_status.setText("未知");
		}
        
		// icon_order is the fallback when the express code has no logo.
		int value = Utility.getExpressLogo(expressCode, R.mipmap.icon_order);
		  
		iv.setImageResource(value);
		String counterman_name = info.getCounterman_name();
		// The name line uses the courier name first, then the shop name, then a name looked up
		// from the express code.
		if(!Utility.isBlank(counterman_name)){
			tv_firmname.setText("快递员："+counterman_name);
		}else if(!Utility.isBlank(info.getExpress_shop_name())){
			tv_firmname.setText("网点："+info.getExpress_shop_name());
		}else{
			tv_firmname.setText(AllInterface.getExpressNoStr(expressCode));
		}
		return view;
	}
}
