/*
 * Builds one card per AgingPriceInfo to compare couriers. Each card shows a name and logo from the
 * brand code, first-weight and extra-weight prices, estimated days, and up to four delivery-time
 * rows with percentages in a collapsible panel. The send button returns the brand as the
 * expressCode result and finishes the host activity, and the phone button dials the courier. Each
 * call inflates a new view and a new holder, and the listeners capture that holder, so a toggle
 * only affects its own card.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.AgingPriceInfo;
import com.allanor.kuaidi.entity.AgingPriceInfo.AgingInfo;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class AgingPriceAdapter extends MyBaseAdapter {

	public AgingPriceAdapter(Activity context, List<AgingPriceInfo> objects) {
		super(context, objects);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// The holder is final so the anonymous listeners below can reach this card's views.
		final ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.time_price_item, parent, false);
		holder.icon = (ImageView) view.findViewById(R.id.iv_time_icon);
		holder.expressname = (TextView) view.findViewById(R.id.tv_time_expressname);
		holder.one_day = (TextView) view.findViewById(R.id.one_day);
		holder.bt_send = (Button) view.findViewById(R.id.bt_time_send);
		holder.shouzhong = (TextView) view.findViewById(R.id.tv_time_wupin);
		holder.xuzhong = (TextView) view.findViewById(R.id.tv_time_wupin1);
		holder.time_layout = (ViewGroup) view.findViewById(R.id.item_agingPrice_timeLayout);
		holder.time1 = (ViewGroup) view.findViewById(R.id.ll_time_1);
		holder.time2 = (ViewGroup) view.findViewById(R.id.ll_time_2);
		holder.time3 = (ViewGroup) view.findViewById(R.id.ll_time_3);
		holder.time4 = (ViewGroup) view.findViewById(R.id.ll_time_4);
		holder.day1 = (TextView) view.findViewById(R.id.tv_time_day1);
		holder.day2 = (TextView) view.findViewById(R.id.tv_time_day2);
		holder.day3 = (TextView) view.findViewById(R.id.tv_time_day3);
		holder.day4 = (TextView) view.findViewById(R.id.tv_time_day4);
		holder.pretent1 = (TextView) view.findViewById(R.id.tv_time_percent1);
		holder.pretent2 = (TextView) view.findViewById(R.id.tv_time_percent2);
		holder.pretent3 = (TextView) view.findViewById(R.id.tv_time_percent3);
		holder.pretent4 = (TextView) view.findViewById(R.id.tv_time_percent4);
		holder.bt_phone = (Button) view.findViewById(R.id.bt_time_phone);
		holder.iv = (ImageView) view.findViewById(R.id.item_agingPrice_iv);
		
		view.setTag(holder);
		
		AgingPriceInfo info = (AgingPriceInfo) getItem(position);
		// Any exception while filling, such as a null item, is printed, and the partly filled view
		// is still returned.
		try {
			final String brand = info.getBrand();
			holder.expressname.setText(AllInterface.getExpressNoStr(brand));
			String shouzhong = info.getShouZhong();
			String xuzhong = info.getXuZhong();
			// A blank price and the literal "0" both show the none text; any other price gets a
			// yuan suffix, so "12" shows "12元".
			if (Utility.isBlank(shouzhong)||"0".equals(shouzhong)) {
				holder.shouzhong.setText("无");
			}else{
				holder.shouzhong.setText(shouzhong+"元");
			}
			
			if (Utility.isBlank(xuzhong)||"0".equals(xuzhong)) {
				holder.xuzhong.setText("无");
			}else{
				holder.xuzhong.setText(xuzhong+"元");
			}
			String days = info.getDays();
			
			// Days only gets a day suffix, so "3" shows "3天".
			if (Utility.isBlank(days)) {
				holder.one_day.setText("无");
			} else {
				holder.one_day.setText(days + "天");
			}
			
			ArrayList<AgingInfo> shixiaoList = info.getShixiaoList();
			// Entries map to the four time rows by index. Only the first row can read as next-day
			// arrival, when its days is "1"; later rows always use the day-N form. Index 3 and
			// beyond all write to the fourth row, so with five entries the last one is what shows.
			// Example: entries "1"/60 and "3"/30 put the next-day text with 60% in row 1 and day 3
			// with 30% in row 2, while rows 3 and 4 keep their layout visibility.
			if (shixiaoList!=null&&shixiaoList.size()>0) {
				for (int i = 0; i < shixiaoList.size(); i++) {
					AgingInfo agingInfo = shixiaoList.get(i);
					if (i==0) {
						holder.time1.setVisibility(View.VISIBLE);
						if ("1".equals(agingInfo.days)) {
							holder.day1.setText("隔天到");
						}else{
							holder.day1.setText("第"+agingInfo.days+"天到");
						}
						holder.pretent1.setText(agingInfo.percent+"%");
					}else if (i==1) {
						holder.time2.setVisibility(View.VISIBLE);
						holder.day2.setText("第"+agingInfo.days+"天到");
						holder.pretent2.setText(agingInfo.percent+"%");
					}else if (i==2) {
						holder.time3.setVisibility(View.VISIBLE);
						holder.day3.setText("第"+agingInfo.days+"天到");
						holder.pretent3.setText(agingInfo.percent+"%");
					}else{
						holder.time4.setVisibility(View.VISIBLE);
						holder.day4.setText("第"+agingInfo.days+"天到");
						holder.pretent4.setText(agingInfo.percent+"%");
					}
				}
				
				// The arrow appears only when there are time rows to expand.
				holder.iv.setVisibility(View.VISIBLE);
				
				// Tapping the days text runs the toggle: a visible panel is hidden with the arrow
				// pointing down, otherwise it is shown with the arrow pointing up.
				holder.one_day.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int visibility = holder.time_layout.getVisibility();
						if (visibility==View.VISIBLE) {
							holder.iv.setImageResource(R.mipmap.icon_aging_down);
							holder.time_layout.setVisibility(View.GONE);
						}else{
							holder.iv.setImageResource(R.mipmap.icon_aging_up);
							holder.time_layout.setVisibility(View.VISIBLE);
						}
					}
				});
				// The arrow runs the same toggle, so either target flips the panel.
				holder.iv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int visibility = holder.time_layout.getVisibility();
						if (visibility==View.VISIBLE) {
							holder.iv.setImageResource(R.mipmap.icon_aging_down);
							holder.time_layout.setVisibility(View.GONE);
						}else{
							holder.iv.setImageResource(R.mipmap.icon_aging_up);
							holder.time_layout.setVisibility(View.VISIBLE);
						}
					}
				});
			} else {
				// With no time data, the panel and the arrow are hidden and no toggle listeners
				// are attached.
				holder.iv.setVisibility(View.GONE);
				holder.time_layout.setVisibility(View.GONE);
			}
			
			holder.bt_send.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Result code -1 is Activity.RESULT_OK; the caller reads the chosen brand from
					// the expressCode extra.
					Intent intent = new Intent();
					intent.putExtra("expressCode",brand);
					context.setResult(-1, intent);
					context.finish();
				}
			});
			
			holder.bt_phone.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String iphone = AllInterface.getExpressCall(brand);
					Utility.callPhone(context, iphone);
					
				}
			});
			
			// Brand "1" takes a fixed icon instead of the Utility.getExpressLogo lookup.
			if ("1".equals(brand)) {
				holder.icon.setImageResource(R.mipmap.icon_express_all);
			}else{
				int value = Utility.getExpressLogo(brand);
				holder.icon.setImageResource(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}

	class ViewHolder {
		public ViewGroup time_layout;
		public Button bt_phone;
		public TextView one_day;
		public ViewGroup time1;
		public ViewGroup time2;
		public ViewGroup time3;
		public ViewGroup time4;
		public TextView day1;
		public TextView day2;
		public TextView day3;
		public TextView day4;
		public TextView pretent1;
		public TextView pretent2;
		public TextView pretent3;
		public TextView pretent4;
		public ImageView iv;
		public ImageView icon;
		public TextView expressname;
		public TextView shouzhong;
		public TextView xuzhong;
		public Button bt_send;
	}

}
