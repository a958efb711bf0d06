/*
 * Binds each comment string to a row, splitting it at the time mark into text and time; recycled
 * rows reuse their views through a ViewHolder tag.
 */
package com.allanor.kuaidi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allanor.kuaidi.R;

import java.util.List;

/**
 * Comment list. Each entry is the comment, "-add_time-" and the time it was written, e.g.
 * "很快-add_time-2016-05-01 10:00:00".
 */
public class ExpressVoteAdapter extends ArrayAdapter<String> {

	private static final String TIME_MARK = "-add_time-";

	public ExpressVoteAdapter(Context context, List<String> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_expressvote, parent, false);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_expressvote_item_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_expressvote_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String item = getItem(position);
		// Every entry is expected to contain the mark. The last mark is used, so
		// "a-add_time-b-add_time-9" shows "a-add_time-b" as the text and "9" as the time.
		int mark = item.lastIndexOf(TIME_MARK);
		holder.tv_content.setText(item.substring(0, mark));
		holder.tv_time.setText(item.substring(mark + TIME_MARK.length()));
		return convertView;
	}

	/**
	 * Cached in the row's tag so findViewById runs once per inflated row.
	 */
	private static class ViewHolder {
		TextView tv_content;
		TextView tv_time;
	}
}
