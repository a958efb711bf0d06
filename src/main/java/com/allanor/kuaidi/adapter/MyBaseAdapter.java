package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base for the list adapters: keeps the activity, its inflater and the backing list, and answers
 * count and item from that list. Subclasses write getView and may replace dataList.
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	protected Activity context;
	protected LayoutInflater inflater;
	protected List dataList;

	public MyBaseAdapter(Activity context, List<?> dataList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	public List getDataList() {
		return dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
