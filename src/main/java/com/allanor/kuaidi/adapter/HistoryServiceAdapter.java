/*
 * Shows service history rows with address, distance and service count from HistoryserviceInfo
 * items, reusing recycled rows through a ViewHolder.
 */
package com.allanor.kuaidi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.HistoryserviceInfo;

import java.util.List;

/**
 * 
 * 历史服务适配器
 * 
 */
public class HistoryServiceAdapter extends ArrayAdapter<HistoryserviceInfo> {

	
	public HistoryServiceAdapter(Context context, List<HistoryserviceInfo> objects) {
		super(context, 0, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(null==convertView){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(getContext()).inflate(R.layout.historyservice_item, null);
			holder.tv_address=(TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_distance=(TextView) convertView.findViewById(R.id.tv_distance);
			holder.tv_service=(TextView) convertView.findViewById(R.id.tv_service);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		HistoryserviceInfo historyserviceInfo = getItem(position);
		holder.tv_address.setText(historyserviceInfo.getCoord_address());
		// The default text is the raw value plus "m", and it stays when the value does not parse
		// as an int: "abc" gives "abcm".
		String dis=historyserviceInfo.getDistance()+"m";
		try {
			float distance=Integer.parseInt(historyserviceInfo.getDistance());
			// Above 1000 metres the distance switches to kilometres with two decimals: "1500"
			// gives "1.50km", while "1000" stays "1000m".
			if(distance>1000)
				dis=String.format("%.2f", (distance/1000))+"km";
		} catch (Exception e) {
		}
		holder.tv_distance.setText(dis);
		// For example, 3 gives "服务3次".
		holder.tv_service.setText("服务"+historyserviceInfo.getService_times()+"次");
		return convertView;
	}

	class ViewHolder{
		TextView tv_address;
		TextView tv_distance;
		TextView tv_service;
	}
}
