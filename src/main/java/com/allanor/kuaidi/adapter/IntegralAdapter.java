/*
 * Lists points records from an IntegralInfo list, one row per record with its type, formatted time
 * and points value. The list is held as given, not copied, and getCount and getItem read it
 * directly. getView reuses recycled rows through a ViewHolder.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.IntegralInfo;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

public class IntegralAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<IntegralInfo> dataList;
	public IntegralAdapter(Activity context,List<IntegralInfo> data){
		this.dataList = data;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list makes this throw.
		return dataList.size();
	}
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder=null;
		if(convertView==null){
			// Inflating with the parent and false applies the parent's layout params without
			// attaching the row.
			convertView = inflater.inflate(R.layout.integral_item, parent,false);
			holder = new ViewHolder();
			holder.integral_item_content = (TextView) convertView.findViewById(R.id.integral_item_content);
			holder.integral_item_time = (TextView) convertView.findViewById(R.id.integral_item_time);
			holder.integral_item_integral = (TextView) convertView.findViewById(R.id.integral_item_integral);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		IntegralInfo integral = (IntegralInfo) getItem(position);
		// A blank field clears its text, so a recycled row does not keep the text of the row it
		// last showed.
		if(integral!=null){
			if( !Utility.isBlank(integral.getType()) ){
				holder.integral_item_content.setText(integral.getType());
			}else{
				holder.integral_item_content.setText("");
			}
			if( !Utility.isBlank(integral.getTime()) ){
				holder.integral_item_time.setText(Utility.formatDate(integral.getTime()));
			}else{
				holder.integral_item_time.setText("");
			}
			if( !Utility.isBlank(integral.getIntegral() ) ){
				holder.integral_item_integral.setText(integral.getIntegral());
			}else{
				holder.integral_item_integral.setText("");
			}
		}

		return convertView;
	}
	class ViewHolder{
		TextView integral_item_content;
		TextView integral_item_time;
		TextView integral_item_integral;
	}

}
