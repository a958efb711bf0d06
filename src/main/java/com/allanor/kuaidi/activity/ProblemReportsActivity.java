/*
 * Collects a free-text problem report, sends it to a remote SOAP web service, and closes the
 * screen once the service confirms it. submit checks the input and the network, then builds an XML
 * request on the main thread. It shows a progress dialog and runs the call on a worker thread. The
 * worker reports back only by posting SUCCESS or EXCEPTION to handler, which dismisses the dialog
 * on the UI thread. The fields result, versionName and progressDialog are shared between submit,
 * the worker and the handler.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.util.WebServiceHelper;
import com.allanor.kuaidi.view.MyProgress;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ProblemReportsActivity extends Activity {
	private Button bt_submit;
	private EditText et_context;
	private String versionName;
	private MyProgress progressDialog;
	private String result;
	private TextView title_name;
	/**
	 * Message codes that the worker thread in submit posts to handler. Any other value is ignored
	 * by the switch.
	 */
	private final int SUCCESS = 0;
	private final int EXCEPTION = 1;
	/**
	 * Built as a field during activity construction, so it is bound to the main looper and
	 * handleMessage runs on the UI thread. SUCCESS also finishes the activity. EXCEPTION leaves
	 * the screen and the typed text in place so the user can submit again.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				progressDialog.dismiss();
				Utility.showToast(ProblemReportsActivity.this, "提交成功!");
				finish();
				break;
			case EXCEPTION:
				progressDialog.dismiss();
				Utility.showToast(ProblemReportsActivity.this, "提交失败!");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problemreports);
		getCoutrol();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Looks up the views from the layout, so it must run after setContentView, as onCreate does.
	 */
	public void getCoutrol() 
	{
		bt_submit = (Button) findViewById(R.id.bt_findexpress_exception_submit);
		et_context = (EditText) findViewById(R.id.et_problemreports_context);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("问题报告");
	}

	public void setListener() 
	{
		bt_submit.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Action 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP, so the hover background
				// shows only while the button is pressed. Returning false leaves the event
				// unconsumed, so normal click handling still runs.
				if (event.getAction() == 0) {
					bt_submit.setBackgroundResource(R.drawable.submit_hover_shape);
				}
				if (event.getAction() == 1) {
					bt_submit.setBackgroundResource(R.drawable.submit_shape);
				}
				return false;
			}
		});
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Entry point for the submit button. The input check runs before the network check, so empty
	 * text is reported even when offline.
	 */
	public void submit(View view) {
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = conn.getActiveNetworkInfo();
		if (et_context.getText().toString().trim().equals("")) {
			Utility.showToast(this, "请输入你的问题!");
			return;
		}
		if (conn == null || netinfo == null || !netinfo.isAvailable()) {
			// 无网络连接
			Utility.showToast(this, "网络连接错误,请稍后重试!");
			return;
		}
		String name = SharedHelper.getInstance(this).getUserName();
		PackageInfo packageInfo;
		// If the package lookup throws, versionName keeps whatever value an earlier submit left
		// there.
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());

		// The dialog is created on the first submit and reused on every later one.
		if (progressDialog == null) {
			progressDialog = new MyProgress(this, "加载中...");
		}
		progressDialog.show();
		// The content goes inside CDATA, and each "]]>" in it is split across two sections. For
		// example, "a]]>b" becomes "a]]]]><![CDATA[>b", which an XML parser reads back as "a]]>b".
		StringBuffer request = new StringBuffer(
				"<?xml version='1.0' encoding='utf-8' ?><request><header>");
		request.append("<service_name>")
				.append("message.opinion")
				.append("</service_name>")
				.append("<partner_name>")
				.append("androidc")
				.append("</partner_name>")
				.append("<time_stamp>" + date + "</time_stamp>")
				.append("<version>v1</version>")
				.append("<format>json</format>").append("<token></token>")
				.append("</header>")
				.append("<body>")
				.append("<username>" + name + "</username>")
				// 拆开内容中的"]]>"，避免提前结束CDATA段
				.append("<content><![CDATA[" + et_context.getText().toString().replace("]]>", "]]]]><![CDATA[>")
						+ "]]></content>").append("<contact></contact>")
				.append("<images></images>").append("<ip></ip>")
				.append("<source>android_c</source>")
				.append("<phone_version>" + Build.VERSION.RELEASE + "</phone_version>")// 手机系统
				.append("<phone_type>" + Build.MODEL + "</phone_type>")// 手机型号
				.append("<app_version>" + versionName + "</app_version>")// 版本号
				.append("<imei>" + SharedHelper.getInstance(this).getImei() + "</imei>")// 手机串号
				.append("</body></request>");
		// Resetting result first means that if getPart throws, the JSON block below is skipped.
		// Only the one EXCEPTION message from the catch is then sent.
		result = "";
		new Thread(new Runnable() {
			public void run() 
			{
				try {
					result = WebServiceHelper.getInstance().getPart(ProblemReportsActivity.this,
							"urn:kuaidihelp_dts",
							"exec",
							"http://dts.parcel-service.example/webService/dts.php?wsdl",
							"urn:kuaidihelp_dts#dts#exec", request);
					Log.i("iii", result);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = EXCEPTION;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
				// Only a response whose response.body.status is exactly "success" counts as
				// success. Any other status, a missing key, or a non-JSON reply posts EXCEPTION.
				if (!result.equals("")) {
					try {
						JSONObject json = new JSONObject(result);
						if (json
								.getJSONObject("response")
								.getJSONObject("body")
								.getString("status")
								.equals("success")) {
							Message msg = new Message();
							msg.what = SUCCESS;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = EXCEPTION;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = new Message();
						msg.what = EXCEPTION;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}

			}
		}).start();
	}
}
