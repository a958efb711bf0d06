/*
 * Shows address history rows from a list of strings in sendexpress_addresslib_item views, reusing
 * each row's holder through its tag. Two fixed label strings are styled as special rows: one is
 * centred in blue on the hint background, and the other is left-aligned in the default text
 * colour. Every other entry is shown in gray without its "-id-" part, and the full string is kept
 * as the text view's tag.
 */
package com.allanor.kuaidi.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;

import java.util.List;

/**
 * Address history list. Each entry is either one of two label rows or an address, followed by
 * "-id-" and the server's id when it has one.
 */
public class SendsExpressAddressAdapter extends ArrayAdapter<String> {

	public SendsExpressAddressAdapter(Context context, List<String> datas) {
		super(context, 0, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		String addressObj = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.sendexpress_addresslib_item, null);
			holder.ll = (LinearLayout) convertView
					.findViewById(R.id.ll_sendexpress_addresslib_item);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_sendexpress_addresslib_address);
			// Captured from the newly inflated view before any colour change, so the clear-history
			// row can restore the layout's own colours when a row is reused.
			holder.defaultTextColors = holder.tv_address.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		addressObj = getItem(position);
		// Each branch sets the background, gravity, text and colour, because a reused row may
		// still carry another branch's style.
		if (addressObj.equals("区域选择")) {
			holder.ll.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_hint_item));
			holder.tv_address.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.tv_address.setText(addressObj);
			holder.tv_address.setTextColor(getContext().getResources().getColor(R.color.text_blue));
		} else if (addressObj.equals("清除历史记录")) {
			holder.ll.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_white_item));
			holder.tv_address.setGravity(Gravity.LEFT);
			holder.tv_address.setText(addressObj);
			holder.tv_address.setTextColor(holder.defaultTextColors);
		} else {
			holder.ll.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_white_item));
			holder.tv_address.setGravity(Gravity.LEFT);
			// The text is the address without its "-id-" part.
			int idMark = addressObj.indexOf("-id-");
			// For example, "No. 5 Road-id-42" shows as "No. 5 Road", and a string without the
			// marker shows in full.
			holder.tv_address.setText(idMark == -1 ? addressObj : addressObj.substring(0, idMark));
			holder.tv_address.setTextColor(getContext().getResources()
					.getColor(R.color.text_gray));
			// The full string, id included, stays on the text view as its tag.
			holder.tv_address.setTag(addressObj);

		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_address;
		LinearLayout ll;
		ColorStateList defaultTextColors;
	}
}
