/*
 * Lets the user leave a message for one of a waybill's two express outlets, the collecting one or
 * the delivering one, and can fill the address field from a location lookup. Outlet ids and names
 * come from the launching intent. getControl hides the row of any outlet whose id is blank or "0",
 * and the row click listeners switch the selection while keeping selectexpress and home_shop_id in
 * step. send checks the input and shows a progress dialog. The handler closes that dialog and
 * responds to submit-result and location-result message codes.
 */
package com.allanor.kuaidi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

/**
 * 寻件网点留言填写,获取详情地址，获取当前位置
 */
public class FindExpressMessageActivity extends TopBaseActivity {
	private LinearLayout ll_collect, ll_deliver;
	private TextView tv_collect, tv_deliver;// 网点名称或姓名
	private ImageView iv_collect, iv_deliver;// 选中标志
	private ImageView message_location;
	private View view_expressvote;
	private EditText et_content, et_address, et_contact;
	private String collect_shop_id, deliver_shop_id, collect_shop_name,
			deliver_shop_name;// 收件或者派件网点
	/**
	 * Id of the outlet currently selected as the message target; every place that changes
	 * selectexpress also changes this.
	 */
	private String home_shop_id, order_number, express;// 当前网点,运单号
	/**
	 * Either "collect" or "deliver". It starts on collect, matching home_shop_id's default of
	 * collect_shop_id.
	 */
	private String selectexpress = "collect";
	private String result;// 数据
	private MyProgress progressDialog;// 数据加载
	/**
	 * Message codes that the handler treats as the submit outcome.
	 */
	private final int SUCCESS = 0, FAIL = 1;
	private int color_blue, color_hint;

	@Override
	protected int getLayoutID() {
		return R.layout.findexpress_message;
	}

	@Override
	protected String getTopTitle() {
		return "网点留言";
	}

	@Override
	protected void getParentParams() {
		super.getParentParams();
		collect_shop_id = getIntent().getStringExtra("collect_home_shop_id");
		collect_shop_name = getIntent().getStringExtra("collect_shop_name");
		deliver_shop_name = getIntent().getStringExtra("deliver_shop_name");
		deliver_shop_id = getIntent().getStringExtra("deliver_home_shop_id");
		express = getIntent().getStringExtra("express");
		order_number = getIntent().getStringExtra("order_number");
		// Defaults to the collecting outlet; getControl may switch it to the delivering one.
		home_shop_id = collect_shop_id;
		color_blue = getResources().getColor(R.color.text_blue);
		color_hint = getResources().getColor(R.color.text_hint);
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		getControl();
		setListener();
	}

	public void getControl() {
		ll_collect = (LinearLayout) findViewById(R.id.ll_expressvote_collect);
		ll_deliver = (LinearLayout) findViewById(R.id.ll_expressvote_deliver);
		tv_collect = (TextView) findViewById(R.id.tv_expressvote_collect);
		tv_deliver = (TextView) findViewById(R.id.tv_expressvote_deliver);
		iv_collect = (ImageView) findViewById(R.id.iv_expressvote_collect);
		iv_deliver = (ImageView) findViewById(R.id.iv_expressvote_deliver);
		message_location = (ImageView) findViewById(R.id.message_location);
		view_expressvote = findViewById(R.id.view_expressvote);
		et_content = (EditText) findViewById(R.id.et_findexpress_message_content);
		et_address = (EditText) findViewById(R.id.et_findexpress_message_address);
		et_contact = (EditText) findViewById(R.id.et_findexpress_message_contact);
		// Blank names are replaced with "" so the label does not show "null" after string
		// concatenation.
		if (Utility.isBlank(collect_shop_name))
			collect_shop_name = "";
		tv_collect.setText("收件网点: " + collect_shop_name);
		if (Utility.isBlank(deliver_shop_name))
			deliver_shop_name = "";
		tv_deliver.setText("派件网点: " + deliver_shop_name);
		// Example: collect id "0" and deliver id "12" hide the collect row and its divider, set
		// home_shop_id to "12", and select deliver, which the else branch below then highlights.
		if (Utility.isBlank(collect_shop_id) || "0".equals(collect_shop_id)) {
			ll_collect.setVisibility(View.GONE);
			view_expressvote.setVisibility(View.GONE);
			home_shop_id = deliver_shop_id;
			selectexpress = "deliver";
		}
		// This check runs after the collect check and overrides it. If both ids are missing, both
		// rows are hidden and the selection falls back to collect with collect_shop_id.
		if (Utility.isBlank(deliver_shop_id) || "0".equals(deliver_shop_id)) {
			ll_deliver.setVisibility(View.GONE);
			home_shop_id = collect_shop_id;
			selectexpress = "collect";
		} else {
			// The deliver row is highlighted here only when the collect row was hidden above.
			if ("deliver".equals(selectexpress)) {
				tv_deliver.setTextColor(color_blue);
				iv_deliver.setImageResource(R.mipmap.icon_danxuanhover);
			}
		}
	}

	public void setListener() {
		ll_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the row that is already selected does nothing; only a switch updates
				// the colours, icons and target id.
				if ("deliver".equals(selectexpress)) {
					tv_collect.setTextColor(color_blue);
					iv_collect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_danxuanhover));
					tv_deliver.setTextColor(color_hint);
					iv_deliver.setImageDrawable(getResources().getDrawable(R.mipmap.icon_danxuan));
					home_shop_id = collect_shop_id;
					selectexpress = "collect";
				}
			}
		});
		ll_deliver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("collect".equals(selectexpress)) {
					tv_deliver.setTextColor(color_blue);
					iv_deliver.setImageDrawable(getResources().getDrawable(R.mipmap.icon_danxuanhover));
					tv_collect.setTextColor(color_hint);
					iv_collect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_danxuan));
					home_shop_id = deliver_shop_id;
					selectexpress = "deliver";
				}
			}
		});
		message_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One dialog serves both locating and submitting, so its text is whichever message
				// was used when it was first created.
				if (progressDialog == null)
					progressDialog = new MyProgress(context, "定位中...");
				progressDialog.show();
				// The location outcome arrives through handler as message code 101010 or 101011.
				app.location(handler);
				Log.i("iii", "留言提交调用定位");
			}
		});
	}

	/**
	 * Checks run in order (empty content, empty address, then a contact that is not exactly 11
	 * characters), and the first failure shows a toast and stops; for example, a 10-digit number
	 * fails the third check.
	 */
	public void send(View v) {
		if (et_content.getText().toString().equals("")) {
			Utility.showToast(this, "留言内容不能为空!");
		} else if (et_address.getText().toString().equals("")) {
			Utility.showToast(this, "详细地址不能为空!");
		} else if (et_contact.getText().toString().length() != 11) {
			Utility.showToast(this, "请填写正确手机号!");
		} else {
			if (progressDialog == null)
				progressDialog = new MyProgress(this, "提交中");
			progressDialog.show();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every message code, so both submit and location results
			// close it.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case SUCCESS:
				Utility.showToast(FindExpressMessageActivity.this, "提交成功!请等待网点与你联系!");
				finish();
				break;
			case FAIL:
				Utility.showToast(FindExpressMessageActivity.this, "对不起,提交失败!");
				break;
			// 定位失败
			case 101011:
				Utility.showToast(context, "定位失败");
				break;
			// 定位成功,填入定位到的地址
			case 101010:
				String address = sh.getLocationAddress();
				// This overwrites any address the user has already typed.
				et_address.setText(address);
				break;
			}
		}
	};

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

}
