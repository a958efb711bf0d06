/*
 * A full-screen popup with a translucent dark backdrop over a list of strings that may mark one
 * selected row. All three constructors end in initView and differ only in whether gravity and a
 * starting checked index are supplied. initView inflates the layout, can resize the list to a
 * fraction of the screen width and realign it, attaches the adapter and the caller's click
 * listener, then sets the window to fill the screen, take focus and close on a backdrop tap. The
 * adapter holds its own copy of the selected index, set at construction and changed through
 * setChenkedID.
 */
package com.allanor.kuaidi.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.R;

/**
 * 仿iphone带遮罩效果的
 */
public class MyPopupWindow extends PopupWindow {

	private String[] data; // 数据源
	private ListView listView;
	private LayoutInflater inflater;
	private MyPopuListviewAdapter myPopuListviewAdapter;
	private View view;
	/**
	 * The field initializer runs before each constructor body, so only the first constructor
	 * replaces the -1 that leaves every row unmarked.
	 */
	private int checked = -1;
	/**
	 * Zero or less keeps the alignment defined in the layout.
	 */
	private int gravity; //LinearLayout的gravity
	/**
	 * Only the first constructor sets this; the other two leave checked at -1, so the colour is
	 * never used by them.
	 */
	private int color; //item选中的颜色
	
	public MyPopupWindow(Activity context, String[] data, float width,int gravity, int checked,
			OnItemClickListener itemClickListener) {
		super(context);
		// Both fields are assigned before initView because initView reads gravity and passes
		// checked to the adapter.
		this.gravity = gravity;
		this.checked = checked;
		color = context.getResources().getColor(R.color.top_bg);
		initView(context,  data,  width, itemClickListener);
	}
	
	public MyPopupWindow(Activity context, String[] data, float width,int gravity,
			OnItemClickListener itemClickListener) {
		super(context);
		this.gravity = gravity;
		initView(context,  data,  width, itemClickListener);
	}
	
	public MyPopupWindow(Activity context, String[] data, float width,
			OnItemClickListener itemClickListener) {
		super(context);
		initView(context,  data,  width, itemClickListener);
	}

	/**
	 * @param context 上下文
	 * @param data 数据源
	 * @param width ListView占屏幕宽度百分比，0~1之间的float（不需要改变就传0）
	 * @param itemClickListener item点击监听
	 */
	private void initView(Activity context, String[] data, float width,
			OnItemClickListener itemClickListener) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		view = inflater.inflate(R.layout.my_popuwindow, null);

		listView = (ListView) view.findViewById(R.id.my_popu_listview);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();

		@SuppressWarnings("deprecation")
		Display defaultDisplay = context.getWindowManager().getDefaultDisplay();
		// 控制listview的宽度
		if(width > 0 && width < 1){
			// For example, width 0.8 on a display 1080 pixels wide gives 864. A value of 0 or 1
			// and above leaves the layout width unchanged.
			layoutParams.width = (int) (defaultDisplay.getWidth() * width);
			listView.setLayoutParams(layoutParams);
		}

		// 控制listview对齐方式
		if (this.gravity > 0) {
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
			layout.setGravity(gravity);
			// When a gravity is applied, the list's margins are cleared so the alignment is not
			// offset.
			layoutParams.setMargins(0, 0, 0, 0);
			listView.setLayoutParams(layoutParams);
		}

		myPopuListviewAdapter = new MyPopuListviewAdapter(checked);
		listView.setAdapter(myPopuListviewAdapter);
		// The caller's listener handles item taps; the popup does not dismiss itself when an item
		// is tapped.
		listView.setOnItemClickListener(itemClickListener);

		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 设置弹出窗体的半透明背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// 点击遮罩区域关闭弹出框
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	class MyPopuListviewAdapter extends BaseAdapter {

		private int checkedID;

		public MyPopuListviewAdapter(int checkedID){
			this.checkedID = checkedID;
		}
		
		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.my_popuwindow_item, parent,
					false);
			TextView tv = (TextView) view
					.findViewById(R.id.my_popu_item_content);
			ImageView iv = (ImageView) view.findViewById(R.id.my_popu_item_img);

			if (checkedID < 0) {
				iv.setVisibility(View.GONE);
			} else if (position == checkedID && !"批量删除".equals(data[position])) {
				iv.setVisibility(View.VISIBLE);
				tv.setTextColor(color);
			} else {
				iv.setVisibility(View.GONE);
			}
			tv.setText(data[position]);
			// The background depends on the row count. A single row gets pop_one. With three rows,
			// row 0 gets pop_top, row 1 gets pop_center and row 2 gets pop_bottom.
			if (position == 0 && getCount() != 1) {
				view.setBackgroundResource(R.drawable.pop_top);
			} else if (position == getCount() - 1 && getCount() != 1) {
				view.setBackgroundResource(R.drawable.pop_bottom);
			}else if(getCount() == 1){
				view.setBackgroundResource(R.drawable.pop_one);
			}else {
				view.setBackgroundResource(R.drawable.pop_center);
			}
			return view;
		}
		
		/**
		 * Redraws the rows immediately so the mark moves at once.
		 */
		public void setChenkedID(int checkedID){
			this.checkedID = checkedID;
			this.notifyDataSetChanged();
		}
	}

	
	public void setChenkedID(int checkedID){
		// Accepts values from 0 through data.length. Row positions end at data.length - 1, so
		// data.length clears every mark; negative values are ignored and keep the current mark.
		if(myPopuListviewAdapter != null && data != null && checkedID > -1 && checkedID <= data.length){
			this.checked = checkedID;
			myPopuListviewAdapter.setChenkedID(checkedID);
		}
	}
	
}
