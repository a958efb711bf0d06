/*
 * Shows an estimate of how long a tracked shipment still needs to arrive. setDate fills the route
 * and the elapsed time from intent extras and resets the stored county choice to "请选择".
 * selectaddress opens SelectCountyActivity with the "isAgingprediction" flag, and onResume reads
 * the chosen county back from sh and calls aging once one is set. aging posts the "shixiao/aging"
 * request through HttpHelper. Its listener stores error, min and max in fields and then sends TIME
 * or EXCEPTION to handler, which turns them into the icon and texts.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

import org.json.JSONObject;

/**
 * @Description: 时效查询
 * 
 */
public class FindExpressAgingActivity extends TopBaseActivity {

	private Button bt_start; // 寄件城市
	private Button bt_now; // 当前所在地
	private Button bt_stop; // 选择县市
	private TextView tv_now; // 耗时时间
	private TextView tv_stop; // 预期到达时间
	private TextView tv_message; // 提示语
	private ImageView iv; // 图标
	/**
	 * Read from sh in onResume and sent as "area_id" in the aging request.
	 */
	private String countyid; // county_id

	// 请求成功
	private final int TIME = 0;

	// 请求失败
	private final int EXCEPTION = 1;

	// 提示框
	private MyProgress progressDialog;

	// 快件状态
	private String state;

	// 预计到达时间
	private String min;
	/**
	 * min and max stay strings as the server sent them; handler parses them to int only when error
	 * is blank.
	 */
	private String max;

	// error
	private String error;

	@Override
	protected String getTopTitle() {
		return "时效查询";
	}

	@Override
	protected int getLayoutID() {
		return R.layout.findexpress_aging;
	}
	
	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected void onResume() {
		super.onResume();
		countyid = sh.getIsAgingprediction_id();// 获取选中的countyid
		bt_stop.setText(sh.getIsAgingprediction_county());// 显示选中的县市
		// The request is sent only when the stored county differs from the placeholder "请选择", the
		// value that setDate writes back.
		if (!bt_stop.getText().toString().equals("请选择")) {
			aging();// 请求数据
		}
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		bt_start = (Button) findViewById(R.id.bt_agingfind_start);
		bt_now = (Button) findViewById(R.id.bt_agingfind_now);
		bt_stop = (Button) findViewById(R.id.bt_agingfind_stop);
		tv_now = (TextView) findViewById(R.id.tv_time_now);
		tv_stop = (TextView) findViewById(R.id.tv_time_stop);
		tv_message = (TextView) findViewById(R.id.tv_aging_message);
		iv = (ImageView) findViewById(R.id.iv_aging_smile);
		setDate();
	}

	public void setDate() {
		state = getIntent().getStringExtra("state");
		// For "delivering" or "arrived", bt_stop gets a different background, and the branches
		// below make it unclickable.
		if ("delivering".equals(state) || "arrived".equals(state)) { // 快件是否在派送中或已到达
			bt_stop.setBackgroundResource(R.drawable.shape_aging_address_bg);
		}

		bt_start.setText(getIntent().getStringExtra("start_area"));
		bt_now.setText(getIntent().getStringExtra("current_area"));
		try {
			String elapsed_time = getIntent().getStringExtra("elapsed_time");
			// elapsed_time is in hours and is split into days and hours; for example, 50 gives
			// "耗时2天2时". A missing or non-numeric extra throws NumberFormatException and shows
			// "耗时:未知".
			int time = Integer.parseInt(elapsed_time);
			int day = time / 24;
			int hour = time % 24;
			tv_now.setText("耗时" + day + "天" + hour + "时");
		} catch (NumberFormatException e) {
			e.printStackTrace();
			tv_now.setText("耗时:未知");
		}
		// Resetting the stored county keeps a county picked on an earlier visit from triggering a
		// query on this screen.
		if (!"请选择".equals(sh.getIsAgingprediction_county())) {
			sh.setIsAgingprediction_county("请选择");
		}
		if ("delivering".equals(state)) { // 快件是否在派送中
			bt_stop.setClickable(false);
			iv.setImageDrawable(getResources().getDrawable(R.mipmap.icon_smile2));
			tv_stop.setText("即将到达");
			tv_message.setText("快递员正火速前往,请耐心等待!");
		} else if ("arrived".equals(state)) { // 快件是否已到达
			bt_stop.setClickable(false);
			iv.setImageDrawable(getResources().getDrawable(R.mipmap.icon_smile2));
			tv_stop.setText("即将到达");
			tv_message.setText("你的快件即将派送,请耐心等待!");
		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * 跳转选择县市
	 * 
	 * @param view
	 */
	public void selectaddress(View view) {
		Intent intent = new Intent();
		intent.putExtra("isAgingprediction", "Yes");
		intent.setClass(this, SelectCountyActivity.class); // 调转页面的时候 带过去一个参数
		startActivity(intent);
	}

	/**
	 * 时效查询
	 */
	public void aging() {
		// Cleared before the request, so it stays empty if the request fails.
		tv_stop.setText("");
		if (!Utility.isNetworkConnected(this)) {
			Utility.showToast(this, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
			return;
		}
		try {
			HttpHelper h = new HttpHelper(this, new HttpHelper.OnResultListener() {
				@Override
				public void onSuccess(String result, String sname) {
					Log.i("iii", "时效查询：" + result);
					if (!result.equals("")) {
						try {
							JSONObject jo = new JSONObject(result);
							// With code "0", a missing "data" object means EXCEPTION; a blank
							// data.error leads to reading min and max, while a non-blank one is
							// kept for display. With any other code, the server's "msg" becomes
							// the error, and only a blank one leads to EXCEPTION.
							if ("0".equals(jo.optString("code"))) {
								JSONObject j = jo.optJSONObject("data");
								if (j == null) {
									handler.sendEmptyMessage(EXCEPTION);
									return;
								}
								error = j.optString("error");
								if (Utility.isBlank(error)) { // 有时效数据
									// j.get throws when "min" or "max" is absent; the catch below
									// turns that into EXCEPTION.
									min = j.get("min").toString();
									max = j.get("max").toString();
								}
							} else {
								error = jo.optString("msg");
								if (Utility.isBlank(error)) {
									handler.sendEmptyMessage(EXCEPTION);
									return;
								}
							}
							handler.sendEmptyMessage(TIME);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(EXCEPTION);
						}
					} else {
						handler.sendEmptyMessage(EXCEPTION);
					}
				}

				@Override
				public void onFail(int errorCode, String sname) {
					handler.sendEmptyMessage(EXCEPTION);
				}
			});
			JSONObject data = new JSONObject();
			data.put("sname", "shixiao/aging");
			data.put("status", state); // 快件状态
			data.put("shop_id", getIntent().getStringExtra("object")); // shop_id
			data.put("area_id", countyid); // county_id
			data.put("last_record", getIntent().getStringExtra("record")); // 最新轨迹
			data.put("brand", getIntent().getStringExtra("express")); // 快递公司
			data.put("no", getIntent().getStringExtra("order_number")); // 运单号
			// The dialog is shown only after the request data is built; handler dismisses it for
			// both reply codes.
			if (progressDialog == null) {
				progressDialog = new MyProgress(this, "加载中...");
			}
			progressDialog.show();
			h.getNewPart(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			// 请求成功
			case TIME:
				tv_message
						.setTextColor(getResources().getColor(R.color.text_black));
				if (!Utility.isBlank(error)) {
					iv.setImageDrawable(getResources().getDrawable(
							R.mipmap.notfind));
					tv_message.setText(error);
				} else {
					// The cases are checked in order. For example, min=0 and max=0 shows "即将到达";
					// min=-1 and max=-2 shows a delay; min=-1 and max=3 shows "还需0-3天"; min=2 and
					// max=2 shows "还需2天"; min=2 and max=4 shows "还需2-4天".
					if (Integer.parseInt(min) == 0 && Integer.parseInt(max) == 0) { // 快件即将到达
						iv.setImageDrawable(getResources().getDrawable(
								R.mipmap.icon_smile2));
						tv_stop.setText("即将到达");
						tv_message.setText("快递员正火速前往,请耐心等待!");
					} else if (Integer.parseInt(min) < 0
							&& Integer.parseInt(max) < 0) {// 快件已延误
						iv.setImageDrawable(getResources().getDrawable(
								R.mipmap.icon_smile2));
						tv_stop.setText("快件延误");
						tv_message.setText("快件延误,请尽快与快递公司联系!");
					} else if (Integer.parseInt(min) < 0) {// 部分快件可能延误
						iv.setImageDrawable(getResources().getDrawable(
								R.mipmap.icon_smile2));
						tv_stop.setText("还需0-" + max + "天");
						tv_message.setText("你的快件还需0-" + max + "天到达!");
					} else if (Integer.parseInt(min) == Integer.parseInt(max)) {// 剩余天数确定
						iv.setImageDrawable(getResources().getDrawable(
								R.mipmap.icon_smile2));
						tv_stop.setText("还需" + max + "天");
						tv_message.setText("你的快件还需" + max + "天到达!");
					} else {
						iv.setImageDrawable(getResources().getDrawable(
								R.mipmap.icon_smile2));
						tv_stop.setText("还需" + min + "-" + max + "天");
						tv_message.setText("你的快件还需" + min + "-" + max + "天到达!");
					}
				}
				break;

			case EXCEPTION:
				// A failure leaves tv_stop empty from aging and puts the no-data text in the
				// message field.
				Utility.showToast(FindExpressAgingActivity.this, "对不起,数据获取失败!");
				tv_message.setText("暂无时效数据");
				break;
			}
		}
	};
}
