/*
 * Shows a list of strings in a dialog with an optional title bar, and marks the selected entry
 * with an icon and a highlight colour. The constructor stores the title, the list, a starting
 * index and a click callback. onCreate builds the views, and the inner adapter reads the shared
 * data and checkedID fields each time it draws a row. A tap moves checkedID to the tapped row only
 * when the starting index was zero or more. It then dismisses the dialog, calls the callback and
 * redraws the rows, so a negative starting index keeps the dialog unmarked for its whole life.
 */
package com.allanor.kuaidi.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.util.Utility;

/**
 * 对话框
 */
public class MyCenterDialog extends Dialog {

	private Context context;
	private String title; //标题
	private MyCenterDialogItemClick itemListener;
	private String[] data; //数据源
	private LayoutInflater inflater;
	/**
	 * A negative value means no row shows the mark and taps never change it; getCheckedContent
	 * uses the value directly as an index into data.
	 */
	private int checkedID; //选中的data索引
	
	public MyCenterDialog(Context context,String title
			,int checkedID,String[] data,MyCenterDialogItemClick itemListener) {
		super(context, R.style.Dialog);
		this.context = context;
		this.title = title;
		this.itemListener = itemListener;
		this.data = data;
		this.checkedID = checkedID;
		// Kept so the adapter's getView can inflate each row.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mycenter);
		ViewGroup title_layout = (ViewGroup) findViewById(R.id.dialog_title_layout);
		TextView tv_title = (TextView) findViewById(R.id.dialog_title);
		// A blank title hides the whole title bar, and the adapter also checks it to give the
		// first row a different background.
		if(Utility.isBlank(title)){
			title_layout.setVisibility(View.GONE);
		}else{
			title_layout.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}	
		ListView listview = (ListView) findViewById(R.id.dialog_listView);
		final MyDailogListViewAdapter adapter = new MyDailogListViewAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// With a starting index of -1, tapping row 2 leaves checkedID at -1, so the dialog
				// stays in no-selection mode.
				if(checkedID >= 0)
					checkedID = position;
				// The dialog is closed before the callback runs, and the rows are redrawn only
				// after the callback returns.
				MyCenterDialog.this.dismiss();
				if (itemListener != null) {
					itemListener.ontItemClick(parent, view, position, id);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	public String getCheckedContent(){
		// Returns "" only when data is null; otherwise it returns data[checkedID].
		return data != null? data[checkedID] : "";
	}

	/**
	 * Values outside 0 to data.length - 1 are ignored and the current selection is kept.
	 */
	public void setChenkedID(int checkedID){
		if(data != null && checkedID >= 0 && checkedID < data.length){
			this.checkedID = checkedID;
		}
	}
	
	/**
	 * The callback receives the same arguments the ListView passes to its own item-click listener.
	 */
	public interface MyCenterDialogItemClick {
		public void ontItemClick(AdapterView<?> parent, View view, int position, long id);
	}
	
	class MyDailogListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return (data != null)?data.length:0;
		}

		@Override
		public String getItem(int position) {
			return (data != null)?data[position]:"";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is never reused, which is
			// why the ViewHolder lint warning is suppressed.
			View view = inflater.inflate(R.layout.my_centerdialog_item, parent,
					false);
			TextView tv = (TextView) view.findViewById(R.id.dialog_item_content);
			ImageView iv = (ImageView) view.findViewById(R.id.dialog_item_img);
			if (checkedID < 0) {
				iv.setVisibility(View.GONE);
			} else{	
				if(checkedID == position){
					iv.setVisibility(View.VISIBLE);
					int color = context.getResources().getColor(R.color.top_bg);
					tv.setTextColor(color);
				}else{
					iv.setVisibility(View.GONE);
				}
			}
			// A blank entry leaves the row's text as the layout defines it.
			if(!Utility.isBlank(data[position])){
				tv.setText(data[position]);
			}
			// With no title bar, the first row takes list_item_bg1 and the last row takes
			// list_item_bg2; other rows keep the layout's background. With a single entry and no
			// title, the first branch wins and only list_item_bg1 applies.
			if(position == 0 && Utility.isBlank(title)){
				view.setBackgroundResource(R.drawable.list_item_bg1);
			}else if(position == (data.length-1)){
				view.setBackgroundResource(R.drawable.list_item_bg2);
			}
			return view;
		}
		
	}

}
