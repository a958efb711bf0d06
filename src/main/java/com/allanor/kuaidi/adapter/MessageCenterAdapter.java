/*
 * Shows message-center categories from strings of the form "type-name". The name is shown as text,
 * and the icon is looked up by reflection as the drawable "icon_" plus the type.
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

import java.lang.reflect.Field;
import java.util.List;

public class MessageCenterAdapter extends ArrayAdapter<String> {

	private String str;
	private String type;
	private String type_name;
	private ImageView iv;
	private TextView tv;

	public MessageCenterAdapter(Context context, List<String> objects) {
		super(context, 0, objects);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is never reused.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.message_center_item, null);
		str=getItem(position);
		// The split is at the first '-', so "a-b-c" gives type "a" and name "b-c"; a string
		// without '-' makes substring throw.
		type=str.substring(0,str.indexOf("-"));
		type_name=str.substring(str.indexOf("-")+1);
		iv=(ImageView) v.findViewById(R.id.iv_message_center_item);
		tv=(TextView) v.findViewById(R.id.tv_message_center_item);
		tv.setText(type_name);
		try {
			Field field = R.drawable.class.getDeclaredField("icon_"
					+ type);
			int resouceId = field.getInt(null);
			iv.setImageResource(resouceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

}
