/*
 * Lists courier or shop choices with a logo, name and type name, and shows a check mark on the row
 * whose position equals the selected index given at construction.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.CourierShopInfo;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

public class VoteObjectAdapter extends MyBaseAdapter {
	/**
	 * One logo for all rows: it is set from the first rendered item whose brand code maps to a
	 * non-zero resource, then reused for every later row whatever its brand.
	 */
	private int resourceID;
	private int selected;
	
	public VoteObjectAdapter(Activity context, List<CourierShopInfo> dataList, int selected) {
		super(context, dataList);
		this.resourceID = 0;
		this.selected = selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, but their children are looked up again on every call because
		// no holder is kept.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_vote_object, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_voteObject_logo);
		TextView name = (TextView) convertView.findViewById(R.id.item_voteObject_name);
		TextView type_name = (TextView) convertView.findViewById(R.id.item_voteObject_typeName);
		ImageView iv_selected= (ImageView) convertView.findViewById(R.id.item_voteObject_selected);
		CourierShopInfo info = (CourierShopInfo) getItem(position);
		if(info!=null){
			if(resourceID == 0){
				resourceID = Utility.getExpressLogo(info.getBrandCode());
			}
			iv.setImageResource(resourceID);
			name.setText(info.getName());
			type_name.setText(info.getType_name());
			if(selected == position){
				iv_selected.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the mark's space, so unselected rows have the
				// same layout as the selected one.
				iv_selected.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
}
