/*
 * Renders CourierShopInfo entries from MyBaseAdapter's list as contact rows, choosing logo and
 * trailing icon by type and a status badge by numeric state. Each call inflates a fresh
 * item_result_call view instead of reusing convertView.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.CourierShopInfo;

import java.util.List;

public class ResultCallAdatper extends MyBaseAdapter {

	public ResultCallAdatper(Activity context, List<?> dataList) {
		super(context, dataList);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_result_call, parent, false);
		ImageView iv_logo = (ImageView) view.findViewById(R.id.item_resultCall_logo);
		ImageView iv_type = (ImageView) view.findViewById(R.id.item_resultCall_type);
		ImageView iv_detail = (ImageView) view.findViewById(R.id.item_resultCall_detail);
		TextView tv_name = (TextView) view.findViewById(R.id.item_resultCall_name);
		TextView tv_call = (TextView) view.findViewById(R.id.item_resultCall_call);
		// A null item leaves the freshly inflated layout with its default images and texts.
		CourierShopInfo info = (CourierShopInfo) getItem(position);
		if(info != null){
			String type = info.getType();
			String phone = info.getPhone();
			// "cm" and "shop" share the arrow detail icon; any other type, null included, gets the
			// third logo and the call icon instead.
			if("cm".equals(type)){
				iv_logo.setImageResource(R.mipmap.icon_findexpresscall_counterman);
				iv_detail.setImageResource(R.mipmap.icon_jiant);
			}else if("shop".equals(type)){
				iv_logo.setImageResource(R.mipmap.icon_findexpresscall_shop);
				iv_detail.setImageResource(R.mipmap.icon_jiant);
			}else{
				iv_logo.setImageResource(R.mipmap.icon_findexpresscall_guanfang);
				iv_detail.setImageResource(R.mipmap.icon_findresult_call);
			}
			tv_name.setText(info.getName());
			tv_call.setText(phone);
			int state = info.getState();
			// States 1 and 2 each show their own badge; every other value hides it with GONE, so
			// the badge takes no space.
			if(state == 1){
				iv_type.setVisibility(View.VISIBLE);
				iv_type.setImageResource(R.mipmap.icon_send);
			}else if(state == 2){
				iv_type.setVisibility(View.VISIBLE);
				iv_type.setImageResource(R.mipmap.icon_deliving);
			}else{
				iv_type.setVisibility(View.GONE);
			}
		}
		return view;
	}
	
	
	
}
