/*
 * Lets the user view and change the delivery address tied to one tracking number and express
 * company passed in the launching intent. On creation it asks the server for the address already
 * saved for that number; the handler shows it, or falls back to the last cached location, or
 * starts a new location fix. The user can tap the address to pick one in AddressActivity or tap
 * the location row to relocate. The save button sends the displayed text back to the server and
 * closes with RESULT_OK on success. All network and location results arrive on the one handler,
 * which first dismisses the shared progress dialog.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.entity.AddressInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单号设置
 */
public class ExpressNoSetting extends TopBaseActivity {
	/** 快递编码 */
	private String expressCode;
	/** 快递单号 */
	private String expressNo;

	private TextView tv;
	/**
	 * True only while a location fix the user asked for is pending, so a failure toast appears for
	 * taps on the location row but not for the automatic fallback reached through code 101.
	 */
	private boolean isShow = false;
	/**
	 * Last known structured address, from the server, the location cache or AddressActivity; it
	 * prefills AddressActivity, but saving sends only the text view's contents.
	 */
	private AddressInfo info;
	private MyProgress progress;

	@Override
	protected String getTopTitle() {
		return "单号设置";
	}

	@Override
	protected int getLayoutID() {
		return R.layout.act_expressno_setting;
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		tv = (TextView)findViewById(R.id.act_expressNo_setting_et);
		ViewGroup vg = (ViewGroup) findViewById(R.id.act_expressNoSetting_location);
		vg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isShow = true;
				location();
			}
		});
		tv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent(context, AddressActivity.class);
				intent.putExtra("AddressInfo", info);
				// Request code 1 is the one onActivityResult accepts.
				startActivityForResult(intent,1);
				return false;
			}
		});
		expressCode = getIntent().getStringExtra("expressCode");
		expressNo = getIntent().getStringExtra("expressNo");
		if (progress == null) {
			progress = new MyProgress(context);
		}
		progress.show();
		getReceiveAddress();
	}

	/**
	 * 获取单号的收件地址
	 */
	private void getReceiveAddress() {
		try {
			JSONObject data = new JSONObject();
			data.put("sname", "user_address/getReceiveAddress");
			data.put("express_no", expressNo);
			data.put("express_company", expressCode);
			// The extra codes 100 and 101 match the handler's branches for a found address and for
			// the fallback to location.
			DataMgr.getInstance(context).getNewData(data, handler, 100, 101);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 定位
	 */
	private void location() {
		if (progress == null) {
			progress = new MyProgress(context);
		}
		progress.show();
		app.location(handler);
	}

	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			switch (msg.what) {
			case 101010:// 定位完成
				isShow = false;
				String locationAddress = sh.getLocationAddress();
				tv.setText(locationAddress);
				tv.setTextColor(getResources().getColor(R.color.text1));
				info = new AddressInfo();
				info.setProvince(sh.getLocationProvince());
				info.setCity(sh.getLocationCity());
				info.setDetail(locationAddress);
				break;
			case 101011:// 定位失败
				if (isShow) {
					Utility.showToast(context, "定位失败！");
					isShow = false;
				}
				break;
			// 20000 and 20001 are the outcomes of the save request sent by rightImgClick2.
			case 20000:
				Utility.showToast(context, "修改单号收件地址成功！");
				setResult(RESULT_OK);
				finish();
				break;
			case 20001:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "单号收件地址修改失败，请稍后再试！");
				}
				break;
			case 100:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					try {
						JSONObject jo = new JSONObject(msg.obj.toString());
						String address = jo.optString("address");
						String address_province = jo
								.optString("address_province");
						String address_city = jo.optString("address_city");
						String address_county = jo
								.optString("address_county");
						info = new AddressInfo();
						info.setProvince(address_province);
						info.setCity(address_city);
						info.setArea(address_county);
						info.setDetail(address);
						// A blank address counts as none: the code reposts 101 to try the location
						// cache instead, as it also does when the reply is empty or not valid
						// JSON.
						if (!Utility.isBlank(address)) {
							tv.setText(address);
						} else {
							handler.sendEmptyMessage(101);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(101);
					}
				} else {
					handler.sendEmptyMessage(101);
				}
				break;
			// With a cached address the location is reused without a new fix; otherwise location()
			// starts one, and its 101010 or 101011 reply comes back to this handler.
			case 101:
				String locationAddress1 = sh.getLocationAddress();
				if (!Utility.isBlank(locationAddress1)) {
					info = new AddressInfo();
					info.setProvince(sh.getLocationProvince());
					info.setCity(sh.getLocationCity());
					info.setDetail(locationAddress1);
					tv.setText(locationAddress1);
				} else {
					location();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1) {
			try {
				// Any exception, such as a missing extra leaving info null, is printed and the
				// previous text is kept.
				info = (AddressInfo) data.getSerializableExtra("AddressInfo");
				tv.setText(info.getDetail());
				tv.setTextColor(getResources().getColor(R.color.text1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected String getRightText() {
		return "保存";
	}

	@Override
	protected void rightImgClick2() {
		// The saved address is the text shown, so a choice from AddressActivity or from location
		// is sent only as its detail string; province and city are not sent.
		String address = tv.getText().toString();
		if (!Utility.isBlank(address)) {
			try {
				if (progress == null) {
					progress = new MyProgress(context);
				}
				progress.show();
				JSONObject data = new JSONObject();
				data.put("sname", "user_address/addReceiveAddress");
				data.put("address", address);
				data.put("express_no", expressNo);
				data.put("express_company", expressCode);
				DataMgr.getInstance(context).getNewData(data, handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Utility.showToast(context, "修改的地址不能为空！");
		}
	}

}
