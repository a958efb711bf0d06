/*
 * Shows a list of tracking numbers handed in through the "array" extra and lets the user fix each
 * one's courier before moving on. Tapping a row records its index and opens ExpressFirmActivity
 * for a result. onActivityResult then writes the chosen courier name and code back into that same
 * list entry and refreshes the adapter. The right button forwards a single entry to
 * FindExpressResultActivity, or the whole list to BatchExpressNoActivity. Every exit goes through
 * finish, which also clears the "clipboardvalue" string.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.BaseStutasActivity;
import com.allanor.kuaidi.adapter.MyBaseAdapter;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.allanor.kuaidi.service.DataMgr;

/**
 * 剪切板
 */
public class ExpressClipBoardActivity extends BaseStutasActivity {
	private Button btn_left;
	private Button btn_right;
	private ListView lv;
	private ArrayList<ExpressInfo> array;
	private Activity context;
	private ExpressAdapter adapter;
	private BaseApplication app;
	/**
	 * Index of the row last tapped. onActivityResult uses it to know which entry the picked
	 * courier belongs to, so it is set before ExpressFirmActivity is launched.
	 */
	private int click_position;
	
	@Override
	protected int getLayoutID() {
		return R.layout.act_cilp_board;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		app = (BaseApplication) getApplication();
		lv = (ListView) findViewById(R.id.dialog_copy_listView);
		btn_left = (Button) findViewById(R.id.dilog_copy_left);
		btn_right = (Button) findViewById(R.id.dilog_copy_right);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 运用list集合传值跳转下一界面 */
				Intent intent = new Intent();
				// A single entry opens its result page directly with its courier code and number;
				// any other count goes to the batch screen with the full list.
				if (array.size() == 1) {
					ExpressInfo expressInfo = array.get(0);
					if (expressInfo != null) {
						intent.setClass(context, FindExpressResultActivity.class);
						intent.putExtra("express_no",expressInfo.getExpressCode());
						intent.putExtra("order_number",expressInfo.getExpressNo());
					}
				} else {
					intent.setClass(context, BatchExpressNoActivity.class);
					intent.putExtra("data", array);
				}
				startActivity(intent);
				finish();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				click_position = position;
				Intent intent = new Intent(context, ExpressFirmActivity.class);
				// Request code 1 is the one onActivityResult checks; the picker returns its choice
				// under the "expressfirmname" and "express" extras.
				startActivityForResult(intent, 1);
			}

		});
		
		array = (ArrayList<ExpressInfo>) getIntent().getSerializableExtra("array");
		// With a missing or empty list there is nothing to show, so the activity closes without
		// setting up the adapter.
		if(array == null || array.size() == 0){
			finish();
		}else{
			ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
			// Three or more rows cap the list at 156dp so it scrolls within a fixed height; fewer
			// rows let it wrap its content.
			if(array.size() >= 3){
				layoutParams.height = Utility.dip2px(context, 156);
			}else{
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			lv.setLayoutParams(layoutParams);
			adapter = new ExpressAdapter(context, array);
			lv.setAdapter(adapter);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the entry unchanged; only RESULT_OK with request code 1 updates
		// it.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK ){
			String expressName = data.getStringExtra("expressfirmname");
			String expressCode = data.getStringExtra("express");
			
			ExpressInfo info = array.get(click_position);
			info.setExpressCode(expressCode);
			info.setExpressName(expressName);
			// Removing and re-inserting the same object at click_position keeps the row in place.
			// For example, with three entries and position 1, the list still holds three entries,
			// with the edited one second.
			array.remove(click_position);
			array.add(click_position, info);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes through finish and consumes the key; other keys return false without
		// reaching the superclass.
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			result = true;
		}
		return result;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press for which isOutOfBounds returns false closes the screen and consumes the
			// event; anything else falls through to the default handling below.
			if(!Utility.isOutOfBounds(this, event)){
				finish();
				result = true;
			}
		}
		
		/** 分发 */
		if (!result) {
			result = super.onTouchEvent(event);
		}
		return result;
	}
	
	@Override
	public void finish() {
		// The value is also cleared in onDestroy, so it is reset whichever way the activity ends.
		sh.setString("clipboardvalue", "");
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sh.setString("clipboardvalue", "");
	}

	/**
	 * Row adapter over the same list the activity edits, so notifyDataSetChanged after an edit
	 * shows the new courier.
	 */
	class ExpressAdapter extends MyBaseAdapter {
		ExpressAdapter(Activity context, List<ExpressInfo> dataList) {
			super(context, dataList);
		}

		/**
		 * Swaps in a new list and redraws the rows.
		 */
		private void setDate(ArrayList<ExpressInfo> list) {
			dataList = list;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call. Each row shows the number, the courier
			// name and the logo looked up from the courier code.
			View view = inflater.inflate(R.layout.item_dialog_copy, parent, false);
			TextView tv_no = (TextView) view.findViewById(R.id.item_dialog_copy_expressNo);
			TextView tv_name = (TextView) view.findViewById(R.id.item_dialog_copy_expressName);
			ImageView iv = (ImageView) view.findViewById(R.id.item_dialog_copy_expressCode);
			ExpressInfo info = (ExpressInfo) getItem(position);

			tv_no.setText(info.getExpressNo());
			tv_name.setText(info.getExpressName());
			int expressLogo = Utility.getExpressLogo(info.getExpressCode());
			iv.setImageResource(expressLogo);
			return view;
		}
	}
	
	/**
	 * Handles the outcome of adding the numbers. On success each JSON object becomes an
	 * ExpressInfo; on failure the local entries are used as they are. Either way each one is
	 * broadcast as "change_express" and, when no user id is stored, saved to the local database.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			String userId = sh.getUserId();
			switch (msg.what) {
			case DataMgr.ADD_EXPRESSNO_SERVICE_SUCCESS :
				try {
					if(msg.obj != null && !Utility.isBlank(msg.obj.toString())){
						JSONArray ja = new JSONArray(msg.obj.toString());
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							// The JSON "expressCode" field holds the tracking number and "brand"
							// holds the courier code, so they go into expressNo and expressCode
							// respectively, with the name looked up from the brand.
							String expressNo = jo.optString("expressCode");
							String brand = jo.optString("brand");
							String push_status = jo.optString("push_status");
							String expressName = AllInterface.getExpressNoStr(brand);
							
							ExpressInfo info = new ExpressInfo();
							info.setExpressCode(brand);
							info.setExpressName(expressName);
							info.setExpressNo(expressNo);
							info.setStatus(push_status);
							info.setUserId(userId);
							Intent intent = new Intent("change_express");
							intent.putExtra("expressInfo", info);
							context.sendBroadcast(intent);
							
							if(Utility.isBlank(userId)){
								app.finalDB.save(info);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case DataMgr.ADD_EXPRESSNO_SERVICE_FAIL :
				for (ExpressInfo info : array) {
					Intent intent = new Intent("change_express");
					intent.putExtra("expressInfo", info);
					context.sendBroadcast(intent);
					if(Utility.isBlank(userId)){
						app.finalDB.save(info);
					}
				}
				break;
			}
			// The toast and finish run after the switch, so they happen for the fail case and for
			// any other message code too.
			Utility.showToast(context, "单号导入成功..");
			finish();
		}
	};

	
}
