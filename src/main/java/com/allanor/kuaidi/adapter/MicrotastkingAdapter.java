/*
 * Binds a list of task entries to rows of the mt_item layout, showing each task's text, its send
 * and receive addresses, a fee worked out from its reward and reward type, and a coloured state
 * label. The list comes from the constructor or from setList, which refreshes the view. getCount,
 * getItem and getView all read that same list, so every element must be a MicrotaskingInfo for the
 * cast in getView to hold.
 */
package com.allanor.kuaidi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.HttpResultInterface;
import com.allanor.kuaidi.entity.MicrotaskingInfo;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

public class MicrotastkingAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<HttpResultInterface> data;
	/**
	 * Both colours are read from resources once, so each row only sets a ready int: blue marks
	 * waiting tasks, and green marks accepted or finished ones.
	 */
	private int color_blue;
	private int color_green;

	public MicrotastkingAdapter(Context context, List<HttpResultInterface> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
		color_blue = this.context.getResources().getColor(R.color.top_bg);
		color_green = this.context.getResources().getColor(R.color.mt_green);
	}

	/**
	 * A null or empty list is ignored, so the adapter keeps showing its earlier rows instead of
	 * clearing them.
	 */
	public void setList(List<HttpResultInterface> data) {
		if (data == null || data.size() == 0)
			return;
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so each row starts from the layout's own text,
		// colours and visibility.
		View view = inflater.inflate(R.layout.mt_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.mt_item_content = (TextView) view.findViewById(R.id.mt_item_content);
		holder.mt_item_state = (TextView) view.findViewById(R.id.mt_item_state);
		holder.mt_item_address1 = (TextView) view.findViewById(R.id.mt_item_address1);
		holder.mt_item_address2 = (TextView) view.findViewById(R.id.mt_item_address2);
		holder.mt_item_cost = (TextView) view.findViewById(R.id.mt_item_cost);
		holder.mt_item_layout = (ViewGroup) view.findViewById(R.id.mt_item_layout);
		view.setTag(holder);

		MicrotaskingInfo minfo = (MicrotaskingInfo) getItem(position);
		if (minfo != null) {
			String cost;
			String price = minfo.getReward();
			// A blank reward counts as zero, so parseDouble below always gets a number.
			if (Utility.isBlank(price))
				price = "0.00";
			// 计算手续费
			if ("2".equals(minfo.getReward_type())) {
				cost = "10.00";
			} else if ("1".equals(minfo.getReward_type())) {
				double sx = Utility.doubleSum(
						Utility.doubleMultiply(Double.parseDouble(price), 0.05f),
						5);
				double count2 = Utility.roundToTwoDecimals(sx);
				cost = count2 + "";
				// The rounded double can print with only one decimal. For "10.0", the length of 4
				// minus the dot index of 2 gives 2, so a 0 is added to make "10.00". For "12.25"
				// the result is 3, and the string stays as it is.
				if (cost.length() - cost.indexOf(".") <= 2)
					cost += "0";
			} else {
				cost = "0.00";
			}

			holder.mt_item_cost.setText(cost);
			holder.mt_item_content.setText(minfo.getMission());
			holder.mt_item_address2.setText(minfo.getReceive());
			// Without a sender, the whole sender layout is hidden instead of showing an empty
			// address.
			if (Utility.isBlank(minfo.getSend()))
				holder.mt_item_layout.setVisibility(View.GONE);
			else
				holder.mt_item_address1.setText(minfo.getSend());

			String state = minfo.getState();
			// Closed and cancelled tasks get text but no colour, so they keep the layout's colour.
			// Any other state leaves the label as it was inflated.
			if ("wait".equals(state)) {
				holder.mt_item_state.setTextColor(color_blue);
				holder.mt_item_state.setText("等待中");
			} else if ("pickup".equals(state)) {
				holder.mt_item_state.setTextColor(color_green);
				holder.mt_item_state.setText("已接单");
			} else if ("close".equals(state)) {
				holder.mt_item_state.setText("已关闭");
			} else if ("done".equals(state)) {
				holder.mt_item_state.setTextColor(color_green);
				holder.mt_item_state.setText("已完成");
			} else if ("cancel".equals(state)) {
				holder.mt_item_state.setText("已取消");
			}

		}

		return view;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView mt_item_cost, mt_item_date, mt_item_state, mt_item_content,
				mt_item_address1, mt_item_address2, mt_item_price;
		ImageView mt_item_phone;
		ViewGroup mt_item_layout;
	}

}
