/*
 * Supplies suggestion rows for an auto-complete field from a list of strings, drawing the typed
 * key in red through Html.fromHtml. setList swaps in a new list. The inner filter copies the first
 * list it sees into mOriginalValues and then narrows strs to the entries that contain the
 * constraint, ignoring case. The filter's results replace strs only when they are not empty, and
 * getCount, getItem and getView then read the narrowed list.
 */
package com.allanor.kuaidi.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class MyAutoCompleteTextViewAdapter extends BaseAdapter {
	List<String> strs;
	Context conx;
	private LayoutInflater inflater;
	MyFilter myFilter;
	List<String> mOriginalValues;
	/**
	 * Guards the copy of the original list, because Filter runs performFiltering on a worker
	 * thread.
	 */
	private final Object mlock = new Object();
	String tempKeyString;

	public MyAutoCompleteTextViewAdapter(List<String> strs, Context context,
			String tempKeyString) {
		this.strs = strs;
		this.conx = context;
		this.inflater = LayoutInflater.from(context);
		this.tempKeyString = tempKeyString;
	}

	@Override
	public int getCount() {
		return strs.size();
	}

	@Override
	public Object getItem(int position) {
		return strs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("---position---", position + "");
		View future = this.inflater
				.inflate(R.layout.item_myauto_textview, parent,
						false);
		TextView tx = (TextView) future.findViewById(R.id.auto_text);
		// Each string is taken to begin with the key: its first tempKeyString.length() characters
		// are replaced by the key in red. For example, the key "ab" and the row "abcd" show a red
		// "ab", then a space, then "cd".
		String temp1 = strs.get(position);
		if (!Utility.isBlank(tempKeyString)
				) {
			tx.setText(Html.fromHtml("<font color= 'red' type='bold'>"
					+ tempKeyString + "</font> "
					+ temp1.substring(tempKeyString.length(), temp1.length())));
		} else {
			tx.setText(temp1);
		}
		return future;
	}

	/**
	 * 设置list
	 */
	public void setList(List<String> data) {
		// Unlike the other adapters, this one accepts an empty list and ignores only null.
		if (data == null)
			return;
		this.strs = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			Log.i(" constraint ", "constraint == " + constraint);
			FilterResults result = new FilterResults();
			// The copy is taken only once, so filtering keeps working from the strs seen on the
			// first call, not from lists set through setList later.
			if (mOriginalValues == null) {
				synchronized (mlock) {
					mOriginalValues = new ArrayList<String>(strs);
				}
			}
			if (constraint == null || constraint.length() == 0) {
				synchronized (mlock) {
					ArrayList<String> list = new ArrayList<String>(
							mOriginalValues);
					result.values = list;
					result.count = list.size();
				}
			} else {
				String prefixString = constraint.toString().toLowerCase();

				final ArrayList<String> strsTemp = new ArrayList<String>();

				if (mOriginalValues != null && mOriginalValues.size() > 0) {
					for (String str : mOriginalValues) {
						// A case-insensitive substring test, so "bei" matches "Shanghai Beilu".
						if (str.toLowerCase().contains(
								constraint.toString().toLowerCase())) {
							strsTemp.add(str);
						}
					}
					result.values = strsTemp;
					result.count = strsTemp.size();
				} else {
					// With an empty copy, the result is an empty list.
					ArrayList<String> list = new ArrayList<String>(
							mOriginalValues);
					result.values = list;
					result.count = list.size();
				}
			}

			return result;
		}

		/**
		 * 刷新数据
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			List<String> tempList = (List<String>) results.values;
			// An empty result keeps the old strs and only invalidates the view, so a constraint
			// with no matches leaves the earlier suggestions in place.
			if (tempList == null || !(results.count > 0)) {
				notifyDataSetInvalidated();
			} else {
				strs = tempList;
				notifyDataSetChanged();
			}
		}
	}
}
