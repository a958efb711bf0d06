/*
 * Builds one row per AddressInfo for a list of commonly used addresses, showing its tag and its
 * detail text. Each call inflates a new row and fills it from the base adapter's getItem.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.AddressInfo;

import java.util.List;

public class AddressCommonlyUsedAdatper extends MyBaseAdapter {

	public AddressCommonlyUsedAdatper(Activity context, List<AddressInfo> dataList) {
		super(context, dataList);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflating against parent without attaching keeps the layout's size params; convertView
		// is never reused here.
		View view = inflater.inflate(R.layout.item_addrss_used, parent,false);
		TextView tag = (TextView) view.findViewById(R.id.item_addressUsed_tag);
		TextView address = (TextView) view.findViewById(R.id.item_addressUsed_address);
		AddressInfo info = (AddressInfo) getItem(position);
		if (info != null) {
			tag.setText(info.getTag());
			address.setText(info.getDetail());
		}
		return view;
	}

}
