/*
 * Shows one parcel complaint as a short timeline list, and lets the user copy or share any entry.
 * onCreate binds the views, wires the title-bar share button, then calls getData. getData takes
 * the complaint either from a marker-delimited "str" extra or from a "tousu.detail" web-service
 * call run on a worker thread. Both routes end by posting LOAD, and the handler builds the rows
 * from the shared fields. Tapping a row stores its text in copy_str and opens ChooseCopyActivity,
 * whose result makes onActivityResult copy or share copy_str.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.adapter.MessageTocomplaindetailAdapter;
import com.allanor.kuaidi.adapter.MessageTocomplaindetailAdapter.MessageTocomplaindetailAdapterCallback;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.util.WebServiceHelper;
import com.allanor.kuaidi.view.GetSharePopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTocomplaindetailActivity extends Activity {
	private List<String> list;
	private ListView lv;
	private TextView tv_title;
	/**
	 * Written by the worker thread in getDetail; an empty value means no response was received to
	 * parse.
	 */
	private String result;
	private String create_time, content, status, shouli_time, shouli_result,
			photo;
	/**
	 * The only message code the handler acts on; each LOAD rebuilds the whole list from the
	 * current field values.
	 */
	final private int LOAD = 0;
	/**
	 * Set by the row callback just before ChooseCopyActivity starts, then read when its result
	 * returns.
	 */
	private String copy_str;
	private ImageView title_right;
	private PopupWindow popupwindow_more;
	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.message_center_complain_detail);
		getControl();
		setListener();
		getData();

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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The share SDK's SSO result is forwarded first, because login screens opened while
		// sharing report back through this same callback.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		// Only RESULT_OK results carry a "type" extra, and both "copy" and "share" act on the row
		// text saved in copy_str.
		if (resultCode == RESULT_OK) {

			Bundle bundle = data.getExtras();

			if ((bundle != null) && (bundle.getString("type") != null)) {

				if (bundle.getString("type").equals("copy")) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(copy_str);
					Utility.showToast(MessageTocomplaindetailActivity.this,
							"复制成功");

				}
				if (bundle.getString("type").equals("share")) {
					String userId = SharedHelper.getInstance(
							MessageTocomplaindetailActivity.this).getUserId();

					// A blank user id becomes "0" so the invite link always has a userid value.
					if (Utility.isBlank(userId)) {

						userId = "0";
					}

					String tagetUrl = "http://m.courier.example/go?type=cinvite&userid="
							+ userId;

					String shareText = copy_str
							+ "---"
							+ "投诉回复早知道~最快最贴心的快件投诉跟踪服务就在微快递！" + tagetUrl;

					Utility.UMshare(MessageTocomplaindetailActivity.this,
							shareText, "", tagetUrl);

				}

			}
		}
	}

	public void getControl() {
		manager = (InputMethodManager) this
        .getSystemService(Context.INPUT_METHOD_SERVICE);
		lv = (ListView) findViewById(R.id.lv_message_detail);
		tv_title = (TextView) findViewById(R.id.title2_name);
		title_right = (ImageView) findViewById(R.id.title2_right);

	}

	public void setListener() {
		title_right.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				manager.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
				// A new popup is built on every tap, and its item clicks go to itemsOnClick.
				popupwindow_more = new GetSharePopupWindow(
						MessageTocomplaindetailActivity.this, itemsOnClick);

				popupwindow_more.showAtLocation(
						(View) findViewById(R.id.title2_right), Gravity.NO_GRAVITY, 0,
						0);

			}

		});

	}

	public void getData() {

		String id = getIntent().getStringExtra("id");
		// An "id" extra takes precedence; without it, the fields are parsed out of the "str"
		// extra.
		if (Utility.isBlank(id)) {
			// 各字段以 -xxx- 标记拼接在同一个字符串中，最后一段为投诉id
			String str = getIntent().getStringExtra("str");
			if (!Utility.isBlank(str)) {
				// Each offset is its marker's length, e.g. "-deliver_no-" is 12. For
				// "A1-deliver_no-t-create_time-c-content-s-status-x-shouli_time-r-result-p-photo-9",
				// the fields become A1, t, c, s, x, r, p, and the id is 9. Each marker is located
				// by its first occurrence.
				String deliver_no = str.substring(0,
						str.indexOf("-deliver_no-"));
				tv_title.setText("运单号:" + deliver_no);
				create_time = str.substring(
						str.indexOf("-deliver_no-") + 12,
						str.indexOf("-create_time-"));
				content = str.substring(
						str.indexOf("-create_time-") + 13,
						str.indexOf("-content-"));
				status = str.substring(str.indexOf("-content-") + 9,
						str.indexOf("-status-"));
				shouli_time = str.substring(
						str.indexOf("-status-") + 8,
						str.indexOf("-shouli_time-"));
				shouli_result = str.substring(str.indexOf("-shouli_time-") + 13,
						str.indexOf("-result-"));
				photo = str.substring(str.indexOf("-result-") + 8,
						str.indexOf("-photo-"));
				// The trailing id still triggers a network load, so a successful response
				// overwrites the fields parsed above.
				getDetail(str.substring(str.indexOf("-photo-") + 7));
			} else {
				// With neither extra present, LOAD is posted with null fields, so the rows show
				// the text "null".
				handler.sendEmptyMessage(LOAD);
			}
		} else {

			getDetail(getIntent().getStringExtra("id"));
			tv_title.setText("运单号:" + getIntent().getStringExtra("deliver_no"));

		}

	}

	public void getDetail(String id) {

		String user_id = SharedHelper.getInstance(
				MessageTocomplaindetailActivity.this).getUserId();
		// The time stamp uses the device's local clock and time zone.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		final StringBuffer request = new StringBuffer();

		request.append("<?xml version='1.0' encoding='utf-8' ?><request>");
		request.append("<header>");
		request.append("<service_name>tousu.detail</service_name>");
		request.append("<partner_name>androidc</partner_name>");
		request.append("<time_stamp>" + date + "</time_stamp>");
		request.append("<version>v1</version>");
		request.append("<format>json</format>");
		request.append("<token></token></header>");
		request.append("<body>");
		request.append("<id>" + id + "</id>");
		request.append("<user_id>" + user_id + "</user_id>");
		request.append("<user_role>1</user_role></body></request>");

		// Reset before the thread starts, so the check below only sees this request's response.
		result = "";
		new Thread(new Runnable() {
			public void run() {
				try {
					Log.i("iii", "123");
					Log.i("iii", "" + String.valueOf(request));

					result = WebServiceHelper.getInstance().getPart(
							MessageTocomplaindetailActivity.this,
							"urn:kuaidihelp_dts",
							"exec",
							"http://dts.courier.example/webService/dts.php?wsdl",
							"urn:kuaidihelp_dts#dts#exec", request);

				} catch (Exception e) {
					e.printStackTrace();
					// If the call throws, result stays empty, and this message is what still
					// renders the list from the existing fields.
					Message msg = new Message();
					msg.what = LOAD;
					handler.sendMessage(msg);

				}
				// The response is read along response.body.list. A JSON error still posts LOAD, so
				// the list shows whatever the fields held before.
				if (!result.equals("")) {
					try {
						JSONObject root = new JSONObject(result);
						JSONObject response = root
								.getJSONObject("response");
						JSONObject body = response
								.getJSONObject("body");
						JSONObject item = body
								.getJSONObject("list");
						create_time = item.get("create_time").toString();
						content = item.get("content").toString();
						status = item.get("status").toString();
						shouli_time = item.get("shouli_time").toString();
						shouli_result = item.get("result").toString();
						photo = item.get("photo").toString();

						Message msg = new Message();
						msg.what = LOAD;
						handler.sendMessage(msg);

					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = LOAD;
						handler.sendMessage(msg);

					}

				}

			}
		}).start();

	}

	/**
	 * Created on the activity's thread, so handleMessage runs on the UI thread even when the
	 * worker sends the message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD:
				// The first row joins create_time, content and photo with the markers the adapter
				// splits on. The second row shows status with an empty time part.
				list = new ArrayList<String>();
				list.add(create_time + "-content-" + content + "-photo-"
						+ photo);
				list.add("-content-" + status);
				// A JSON null turns into the string "null" through toString, so both forms skip
				// the handling row.
				if (shouli_time != null && !shouli_time.equals("null")) {
					list.add(shouli_time + "-content-" + shouli_result);
				}

				MessageTocomplaindetailAdapterCallback mCallback = new MessageTocomplaindetailAdapterCallback() {

					public void onClick(View v) {
						// The row callback receives the tapped TextView; its visible text is what
						// later gets copied or shared.
						copy_str = ((TextView) v).getText().toString();
						Intent intent = new Intent();
						intent.setClass(MessageTocomplaindetailActivity.this,
								ChooseCopyActivity.class);
						startActivityForResult(intent, 1);

					}

				};

				MessageTocomplaindetailAdapter adapter = new MessageTocomplaindetailAdapter(
						MessageTocomplaindetailActivity.this, list, mCallback);

				// Lists with more than four rows are anchored to the bottom, so the newest entries
				// stay in view.
				if (list.size() > 4) {

					lv.setStackFromBottom(true);

				}
				lv.setAdapter(adapter);

				break;

			default:
				break;
			}

		}

	};

	public void back(View view) {

		finish();

	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			// Share captures the window's decor view from its drawing cache and sends that
			// screenshot with fixed text.
			case R.id.tv_share_select:// 分享
				WindowManager windowManager = MessageTocomplaindetailActivity.this
						.getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				int w = display.getWidth();
				int h = display.getHeight();
				@SuppressWarnings("unused")
				Bitmap Bmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
				View cv = MessageTocomplaindetailActivity.this.getWindow()
						.getDecorView();
				cv.setDrawingCacheEnabled(true);
				Bitmap bmp = cv.getDrawingCache();
				Utility.UMshare1(
						MessageTocomplaindetailActivity.this,
						"投诉回复早知道~最快最贴心的快件投诉跟踪服务就在微快递！http://s.example/1",
						bmp, "");

				break;

			default:
				break;
			}
			// Runs after every item, so any choice in the popup closes it.
			popupwindow_more.dismiss();

		}

	};

}
