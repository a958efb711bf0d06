/*
 * Shows map search results (PoiItem) as selectable rows, each with a title, a snippet line and a
 * check mark on the row whose position equals selected. Views are recycled from convertView, so
 * every field is reset on each call.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

public class AddressSelectAdapter extends MyBaseAdapter {

	/**
	 * Row position that gets the check mark; getView compares it against each row index.
	 */
	private int selected;

	public AddressSelectAdapter(Activity context, List<PoiItem> dataList) {
		super(context, dataList);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_address_select, parent, false);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.item_address_name);
		TextView tv_address = (TextView) convertView.findViewById(R.id.item_address_address);
		ImageView iv_selected = (ImageView) convertView.findViewById(R.id.item_address_selected);
		PoiItem info = (PoiItem) getItem(position);
		if (info != null) {
			
			String title = info.getTitle();
			String snippet = info.getSnippet();
			
			// With a blank title, the name is cleared so a recycled view shows no earlier text.
			if (!Utility.isBlank(title)) {
				tv_name.setText(title);
			}else{
				tv_name.setText("");
			}
			if (!Utility.isBlank(snippet)) {
				tv_address.setText(snippet);
				tv_address.setVisibility(View.VISIBLE);
			}else{
				// A blank snippet hides the whole line rather than leaving an empty gap.
				tv_address.setVisibility(View.GONE);
			}
			
			if (selected == position) {
				iv_selected.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the mark's space, so row text does not shift
				// between selected and unselected rows.
				iv_selected.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

}
