/*
 * Renders commonly used addresses as grid cells. An entry with a tag shows that tag in the primary
 * color, while an entry with a blank tag becomes an add cell in the muted color.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.AddressInfo;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

public class AddressCommonlyUsedGridAdapter extends MyBaseAdapter {
	
	private int color1;

	private int color2;
	
	public AddressCommonlyUsedGridAdapter(Activity context, List<?> dataList) {
		super(context, dataList);
		// Both colors are read once here, so getView only assigns ints per cell.
		color2 = context.getResources().getColor(R.color.text3);
		color1 = context.getResources().getColor(R.color.text1);
	}
	


	public View getView(int position, View convertView, ViewGroup parent) {
		
		TextView	tv = (TextView) inflater.inflate(R.layout.item_address_used_gv, parent,false);
		AddressInfo address = (AddressInfo) getItem(position);
		String tag = address.getTag();
		if (!Utility.isBlank(tag)) {
			tv.setText(tag);
			tv.setTextColor(color1);
		}else {
			tv.setText("＋ 添加");
			tv.setTextColor(color2);
		}
		return tv;
	}

}
