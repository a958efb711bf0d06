/*
 * Lists address history rows, using a ViewHolder so recycled rows skip the view lookups. setData
 * swaps the whole list and refreshes. getView styles each row: the clear-history entry is centered
 * in the muted color without its icon, ordinary addresses are left-aligned with the icon, and only
 * the last row hides its divider.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.AddressInfo;

import java.util.List;

public class AddressHistoryAdapter extends MyBaseAdapter {

	private int		color1;
	private int color2;

	public AddressHistoryAdapter(Activity context, List<?> dataList) {
		super(context, dataList);
		color1 = context.getResources().getColor(R.color.text1);
		color2 = context.getResources().getColor(R.color.text3);
	}

	/**
	 * Synchronized, and a null list is ignored so the current data stays; the new list is held by
	 * reference, not copied.
	 */
	public synchronized void setData(List<?> list) {
		if (list != null) {
			super.dataList = list;
			notifyDataSetChanged();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh view gets a new holder; a recycled view carries its holder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.sendexpress_addresslib_item, null);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_sendexpress_addresslib_address);
			holder.iv = (ImageView) convertView.findViewById(R.id.item_address_iv);
			holder.line = convertView.findViewById(R.id.item_address_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressInfo info = (AddressInfo) getItem(position);
		// Both branches set gravity, color and icon visibility, since a recycled view may still
		// carry the other style.
		if ("清空历史记录".equals(info.getDetail())) {
			holder.tv_address.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			holder.tv_address.setTextColor(color2);
			holder.iv.setVisibility(View.GONE);
		}else{
			holder.tv_address.setGravity(Gravity.LEFT);
			holder.tv_address.setTextColor(color1);
			holder.iv.setVisibility(View.VISIBLE);
		}
		
		// Example: with 5 items, only position 4 hides the divider.
		if (getCount()-1 == position) {
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}

		holder.tv_address.setText(info.getDetail());
		return convertView;
	}

	class ViewHolder {
		TextView			tv_address;
		ImageView iv;
		View line;
	}

}
