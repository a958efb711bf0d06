/*
 * Shows one courier's details, comments and call count, and lets the user favorite, invite, call,
 * text, share or send a parcel to that courier. Blocking requests run on new threads, and all UI
 * updates go through the handler's message codes. The header comes from intent extras or from a
 * server request. Loading then chains: service history, then the comment list, then the call
 * count, each started by the handler case for the step before. The fields result, collect_id,
 * list_vote and count are shared between worker threads, the HTTP listener and the handler. The
 * receiver registered in findViews is unregistered in onDestroy.
 */
package com.allanor.kuaidi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.ExpressVoteAdapter;
import com.allanor.kuaidi.adapter.HistoryServiceAdapter;
import com.allanor.kuaidi.entity.HistoryserviceInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.service.MyReceiver;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.util.WebServiceHelper;
import com.allanor.kuaidi.view.MyProgress;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectCourierDetailActivity extends TopBaseActivity {
	private LinearLayout ll_detail;
	private TextView tv_brandname;
	private TextView tv_call;
	private TextView tv_name;
	private ImageView iv_collect;
	private TextView tv_scope;
	private TextView tv_expressname;
	private MyProgress progressDialog;
	/**
	 * Response text shared by the detail, favorite and invite worker threads. Each request resets
	 * it to "" before starting its thread, and the worker treats "" as no response.
	 */
	private String result;
	/**
	 * Set only in findViews from the "phone" extra. The VOTE handler case uses it to query the
	 * call count.
	 */
	private String phone;
	/**
	 * Brand code taken from the intent in showdetail or from server data. collect() sends it as
	 * account_company.
	 */
	private String express;
	private LinearLayout ll_info;
	private RelativeLayout rl_vote;
	private LinearLayout ll_vote;
	private EditText et_vote;
	private ListView lv_history;
	private TextView tv_history;
	private TextView tv_vote;
	private TextView tv_vote_count;
	/**
	 * Service-history rows built afresh from each cm_service response.
	 */
	private List<HistoryserviceInfo> list;
	private HistoryServiceAdapter historyserviceadapter;
	/**
	 * Each entry packs a comment and its time joined by "-add_time-", for example
	 * "nice-add_time-<datetime>".
	 */
	private List<String> list_vote;
	private ExpressVoteAdapter expressvoteadapter;
	/**
	 * Comment total from comment.list, raised by one after each successful comment.add.
	 */
	private int count;
	/**
	 * Built with the handler so it can post to this screen. It is registered in findViews and
	 * released in onDestroy.
	 */
	private MyReceiver receiver;

	@Override
	protected String getTopTitle() {
		return "快递员信息";
	}

	@Override
	protected int getLeftImgResource() {
		return R.drawable.icon_back;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.collectcourier_detail;
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		phone = getIntent().getStringExtra("phone");
		// Listens both for this app's own call broadcast, which call() sends, and for the system
		// outgoing-call action. The registration must stay paired with the unregister in
		// onDestroy.
		receiver = new MyReceiver(handler);
		IntentFilter filter = new IntentFilter();
		filter.addAction("ANDROID_KUAIDI_CALL_PHONE");
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(receiver, filter);
		ll_detail = (LinearLayout) findViewById(R.id.ll_collectcourier_detail);
		tv_brandname = (TextView) findViewById(R.id.tv_collectcourier_brandname);
		tv_call = (TextView) findViewById(R.id.tv_collectcourier_call);
		tv_name = (TextView) findViewById(R.id.tv_collectcourier_name);
		tv_expressname = (TextView) findViewById(R.id.tv_collectcourier_expressname);
		tv_scope = (TextView) findViewById(R.id.tv_collectcourier_scope);
		iv_collect = (ImageView) findViewById(R.id.iv_collectcourier_detail_collect);
		tv_history = (TextView) findViewById(R.id.tv_collectcourier_history);
		tv_vote = (TextView) findViewById(R.id.tv_collectcourier_vote);
		tv_vote_count = (TextView) findViewById(R.id.tv_collectcourier_vote_count);
		rl_vote = (RelativeLayout) findViewById(R.id.rl_vote);
		ll_vote = (LinearLayout) findViewById(R.id.ll_collectcourier_vote);
		et_vote = (EditText) findViewById(R.id.et_collectcourier_vote);
		ll_info = (LinearLayout) findViewById(R.id.ll_collectcourier_detail_info);
		lv_history = (ListView) findViewById(R.id.lv_sendsexpress_historyservice);
		// call_num is declared further down the class, next to setText, which writes into it.
		call_num = (TextView) findViewById(R.id.call_num);
	}

	@Override
	protected void setViews() {
		super.setViews();
		// Both tabs share one ListView; switching tabs only swaps the adapter and the tab colors.
		// The history tab also hides the comment input row.
		tv_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tv_history.setTextColor(getResources().getColor(
						R.color.text_black));
				tv_history.setBackgroundResource(R.color.white);
				tv_vote.setTextColor(getResources().getColor(R.color.text_gray));
				rl_vote.setBackgroundResource(R.color.item_bg);
				ll_vote.setVisibility(View.GONE);
				lv_history.setAdapter(historyserviceadapter);
			}
		});
		// The comment tab shows the comment input and attaches the adapter built in the VOTE
		// handler case.
		rl_vote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tv_history.setTextColor(getResources().getColor(
						R.color.text_gray));
				tv_history.setBackgroundResource(R.color.item_bg);
				tv_vote.setTextColor(getResources().getColor(R.color.text_black));
				rl_vote.setBackgroundResource(R.color.white);
				ll_vote.setVisibility(View.VISIBLE);
				 lv_history.setAdapter(expressvoteadapter);
			}
		});
		// hide the info header once the list is scrolled away from the top
		lv_history.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Latest first visible row index recorded by onScroll, read when the scroll state
			// changes.
			private int first;

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// The header is toggled only on scroll-state changes, so it reacts when scrolling
				// starts or stops. It hides when row 0 is no longer first, and shows again once
				// row 0 is back at the top.
				if (ll_info.getVisibility() == View.VISIBLE && first != 0) {
					ll_info.setVisibility(View.GONE);
				} else if (ll_info.getVisibility() == View.GONE && first == 0) {
					ll_info.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				first = firstVisibleItem;
			}
		});
		setData();
	}

	public void setData() {
		// Placeholder count shown until the CALL_NUM message arrives.
		setText("0人");
		
		// Any "detail" value other than "false", including a missing extra, fetches the header
		// from the server. The value "false" fills it from the intent extras alone.
		if (!"false".equals(getIntent().getStringExtra("detail"))) {
			getCollectCourierdetail(getIntent().getStringExtra("phone"));
		} else {
			showdetail();
		}

		// The "collected" extra carries the id of an existing favorite record. It seeds
		// collect_id, which collect() uses to choose between deleting and adding. When the extra
		// is blank the star is hidden and collect_id stays null.
		if (!Utility.isBlank(getIntent().getStringExtra("collected"))) {
			iv_collect.setVisibility(View.VISIBLE);
			collect_id = getIntent().getStringExtra("collected");
			if (!collect_id.equals("")) {
				iv_collect.setImageResource(R.drawable.icon_star_hover);
			}
		} else {
			iv_collect.setVisibility(View.GONE);
		}
		// Starts the load chain: history, then comments (HISTORYSERVICE case), then the call count
		// (VOTE case).
		getHistoryservice();
	}
	
	private TextView call_num;

    /**
     * Builds the count line from fixed text with num inserted in red. For example, setText("12人")
     * shows 12人 in red between the two fixed fragments.
     */
    public void setText(String num){
    	 SpannableString ss = new SpannableString(num);   
         ss.setSpan(new ForegroundColorSpan(Color.RED), 0, num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
         call_num.setText("被");
         call_num.append(ss);  
         call_num.append("拨打过");
    }
	/**
	 * Fills the header from intent extras only. It is used when the caller passes detail="false"
	 * or when the server answers with data "false". It also sets share_info, so share() can
	 * include the courier's brand, name and phone.
	 */
	public void showdetail() {
		ll_detail.setVisibility(View.VISIBLE);
		findViewById(R.id.iv_collectcourier_detail_share).setVisibility(
				View.VISIBLE);
		String phone = getIntent().getStringExtra("phone");
		String name = getIntent().getStringExtra("name");
		String brand = getIntent().getStringExtra("brand");
		String expressname = getIntent().getStringExtra("expressname");
		// Keeps the raw brand code for the favorite request, while the view shows the name derived
		// by AllInterface.getExpressNoStr.
		express = brand;
		tv_brandname.setText(AllInterface.getExpressNoStr(brand));
		tv_name.setText(name);
		tv_call.setText(phone);
		tv_expressname.setText(expressname);
		share_info = AllInterface.getExpressNoStr(brand) + "快递员" + name + ":"
				+ phone;
	}

	/**
	 * Stays "" until a header is filled; share() then sends only the generic text.
	 */
	private String share_info = "";
	/**
	 * null when no "collected" extra was passed. "" means not favorited, and any other value is
	 * the server id of the favorite record. collect() toggles it after each successful add or
	 * delete.
	 */
	private String collect_id;
	/**
	 * Server id of the courier, used to build the avatar image address in the LOAD case.
	 */
	private String id;
	private String data_brand;
	private String data_explain;
	private String data_scope;
	private String data_call;
	private String data_realname;
	private String data_expressname;
	/**
	 * A value of "1" makes the LOAD case show the send-parcel section and hide the invite section.
	 */
	private String data_auditing;

	/**
	 * Stops with a toast when no network is available. Otherwise it shows the progress dialog and
	 * sends a show_really_details request on a worker thread. The JSON path response.body decides
	 * the outcome: status "true" with data "false" posts SHOWDETAIL; status "true" with a data
	 * object fills the data_ fields and posts LOAD. Any other status posts EXCEPTION, and so does
	 * unparsable JSON.
	 */
	public void getCollectCourierdetail(String mobile) {
		ConnectivityManager manager;
		manager = (ConnectivityManager) this.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
		if (manager == null || activeNetworkInfo == null
				|| !activeNetworkInfo.isAvailable()) {
			Utility.showToast(this, "网络连接错误,请稍后重试!");
			return;
		}
		String user_id = SharedHelper.getInstance(this).getUserId();
		if (progressDialog == null) {
			progressDialog = new MyProgress(this, "加载中...");
		}
		progressDialog.show();
		Log.i("iii", "progressDialog对话框显示");
		// The header time stamp uses the device's local clock and time zone.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		// The phone number passes through xmlText so markup characters cannot break the body. The
		// stored user id is inserted as-is.
		final StringBuffer request = new StringBuffer(
				"<?xml version='1.0' encoding='utf-8' ?>")
				.append("<request>")
				.append("<header>")
				.append("<service_name>user.favorites.account</service_name>")
				.append("<partner_name>androidc</partner_name>")
				.append("<time_stamp>" + date + "</time_stamp>")
				.append("<version>v1</version>")
				.append("<format>json</format>")
				.append("<token></token>")
				.append("</header>")
				.append("<body>")
				.append("<user_id>" + user_id + "</user_id>")
				.append("<account_phone>" + xmlText(mobile) + "</account_phone>")
				.append("<action>show_really_details</action>").append("</body>").append("</request>");
		Log.i("iii", "" + request);
		result = "";
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking SOAP call, kept off the main thread. The results reach the views
					// only through the handler.
					result = WebServiceHelper
							.getInstance()
							.getPart(
									CollectCourierDetailActivity.this,
									"urn:kuaidihelp_dts",
									"exec",
									"http://dts.courier-app.example/webService/dts.php?wsdl",
									"urn:kuaidihelp_dts#dts#exec",
									request);
					Log.i("iii", result);
				} catch (Exception e) {
					handler.sendEmptyMessage(EXCEPTION);
					e.printStackTrace();
				}
				if (!result.equals("")) {
					try {

						JSONObject body = new JSONObject(result)
								.getJSONObject("response")
								.getJSONObject("body");
						if (body.getString("status").toString()
								.equals("true")) {
							// JSONObject.getString turns a boolean false into "false", while a
							// nested object becomes its JSON text, so this test separates "no
							// profile" from real data.
							if (body.getString("data").equals("false")) {
								handler.sendEmptyMessage(SHOWDETAIL);
							} else {
								JSONObject data = body.getJSONObject("data");
								// These fields are written on the worker thread and read by the
								// LOAD case after the message is delivered.
								id = data.getString("id");
								data_auditing = data.getString("authentication");
								data_call = data.getString("mobile");
								data_realname = data.getString("realname");
								data_brand = data.getString("brand");
								express = data_brand;
								data_expressname = data
										.getString("index_shop_name");
								data_scope = data.getString("take_range");
								data_explain = data.getString("service_note");
								handler.sendEmptyMessage(LOAD);
							}
						} else {
							handler.sendEmptyMessage(EXCEPTION);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(EXCEPTION);
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Sends a user who is not logged in to LoginActivity. Otherwise it works only while the header
	 * is visible, meaning details have been shown. It builds both an add request and a delete
	 * request up front. The worker picks one from collect_id: "" adds, and any other id deletes
	 * that record.
	 */
	public void collect(View view) {
		String user_id = SharedHelper.getInstance(CollectCourierDetailActivity.this).getUserId();
		if (user_id.equals("")) {
			Intent intent = new Intent();
	        intent.putExtra("service", "");
			intent.setClass(CollectCourierDetailActivity.this,
					LoginActivity.class);
			this.startActivity(intent);
		} else {
			if (ll_detail.getVisibility() == View.VISIBLE) {
				ConnectivityManager manager;
				manager = (ConnectivityManager) this.getApplication()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
				if (manager == null || activeNetworkInfo == null
						|| !activeNetworkInfo.isAvailable()) {
					Utility.showToast(this, "网络连接错误,请稍后重试!");
					return;
				}
				// Values are read back from the displayed views, so the saved name is whatever the
				// header shows. The brand's display name goes in as account_shop.
				final String call = tv_call.getText().toString();
				final String name = tv_name.getText().toString();
				final String action;
				final String remark = tv_brandname.getText().toString();
				action = "add_favorites";
				// 显示loading小窗
				if (progressDialog == null) {
					progressDialog = new MyProgress(CollectCourierDetailActivity.this,
							"加载中...");
				}
				progressDialog.show();
				Log.i("iii", "progressDialog对话框显示");
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new java.util.Date());
				final StringBuffer request = new StringBuffer(
						"<?xml version='1.0' encoding='utf-8' ?>")
						.append("<request>")
						.append("<header>")
						.append("<service_name>user.favorites.account</service_name>")
						.append("<partner_name>androidc</partner_name>")
						.append("<time_stamp>" + date + "</time_stamp>")
						.append("<version>v1</version>")
						.append("<format>json</format>")
						.append("<token></token>")
						.append("</header>")
						.append("<body>")
						.append("<user_id>" + user_id + "</user_id>")
						.append("<account_name>" + TextUtils.htmlEncode(name) + "</account_name>")
						.append("<account_phone>" + TextUtils.htmlEncode(call) + "</account_phone>")
						.append("<account_company>" + xmlText(express) + "</account_company>")
						.append("<account_shop>" + TextUtils.htmlEncode(remark) + "</account_shop>")
						.append("<add_source>android_c</add_source>")
						.append("<is_common></is_common>")
						.append("<action>" + action + "</action>")
						.append("</body>").append("</request>");

				// Delete request carrying the current favorite record id.
				final StringBuffer request2 = new StringBuffer(
						"<?xml version='1.0' encoding='utf-8' ?>")
						.append("<request>")
						.append("<header>")
						.append("<service_name>user.favorites.account</service_name>")
						.append("<partner_name>androidc</partner_name>")
						.append("<time_stamp>" + date + "</time_stamp>")
						.append("<version>v1</version>")
						.append("<format>json</format>")
						.append("<token></token>")
						.append("</header>")
						.append("<body>")
						.append("<user_id>" + user_id + "</user_id>")
						.append("<id>" + xmlText(collect_id) + "</id>")
						.append("<action>del_favorites</action>")
						.append("</body>").append("</request>");

				result = "";
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The add-or-delete choice is made on the worker thread, from
							// collect_id at send time.
							if (!collect_id.equals("")) {
								Log.i("iii", "request2" + request2);
								result = WebServiceHelper
										.getInstance()
										.getPart(
												CollectCourierDetailActivity.this,
												"urn:kuaidihelp_dts",
												"exec",
												"http://dts.courier-app.example/webService/dts.php?wsdl",
												"urn:kuaidihelp_dts#dts#exec",
												request2);
								Log.i("iii", result);
							} else {
								Log.i("iii", "request" + request);
								result = WebServiceHelper
										.getInstance()
										.getPart(
												CollectCourierDetailActivity.this,
												"urn:kuaidihelp_dts",
												"exec",
												"http://dts.courier-app.example/webService/dts.php?wsdl",
												"urn:kuaidihelp_dts#dts#exec",
												request);
								Log.i("iii", result);
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(EXCEPTION);
							e.printStackTrace();
						}
						if (!result.equals("")) {
							try {

								JSONObject body = new JSONObject(result)
										.getJSONObject("response")
										.getJSONObject("body");
								if (body.getString("status")
										.toString().equals("true")) {
									// After an add, the server's "desc" is kept as the new record
									// id; after a delete, the id is cleared. The TRUE case reads
									// this new value to pick the star icon.
									if (collect_id.equals("")) {
										collect_id = body.getString(
												"desc")
												.toString();
									} else {
										collect_id = "";
									}
									handler.sendEmptyMessage(TRUE);
								} else {
									handler.sendEmptyMessage(FALSE);
								}
							} catch (JSONException e) {
								// Parse errors here use EXCEPTION_SAVE, which shows the same toast
								// as EXCEPTION.
								handler.sendEmptyMessage(EXCEPTION_SAVE);
								e.printStackTrace();
							}
						}

					}
				}).start();

			}
		}

	}

	/**
	 * Escapes text for the hand-built XML bodies so that characters like & and < cannot break the
	 * markup; for example, "A&B" becomes "A&amp;B". A null value is sent as the literal text
	 * "null" rather than failing.
	 */
	private static String xmlText(String value) {
		return value == null ? "null" : TextUtils.htmlEncode(value);
	}

	/**
	 * Builds an invite link carrying the user id, or "0" when nobody is logged in. The courier
	 * summary in share_info is put before the fixed text when it is present.
	 */
	public void share(View view) {

		String userId = SharedHelper.getInstance(CollectCourierDetailActivity.this)
				.getUserId();
		if (Utility.isBlank(userId)) {
			userId = "0";
		}
		
	     String tagetUrl = "http://m.courier-app.example/go?type="
					+ "cinvite" + "&userid=" + userId;
	     String content = null ;
		 if(!Utility.isBlank(share_info)) {
			 content= share_info + "（这个app上有他详细的服务范围、派件历史和用户评论，戳这里可以下载："+tagetUrl +"）";
		 }else {
			 content="（这个app上有他详细的服务范围、派件历史和用户评论，戳这里可以下载："+tagetUrl +"）";
		 }
		
	
		Utility.UMshare(CollectCourierDetailActivity.this,content,"",tagetUrl);
	}

	/**
	 * Requires a logged-in user. It forwards the phone, the displayed name and shop name, and the
	 * address extra when the caller supplied one.
	 */
	public void sendexpress(View view) {
		String user_id = SharedHelper.getInstance(
				CollectCourierDetailActivity.this).getUserId();
		if (user_id.equals("")) {
			Intent intent = new Intent();
	        intent.putExtra("service", "");
			intent.setClass(CollectCourierDetailActivity.this,
					LoginActivity.class);
			this.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("call", getIntent().getStringExtra("phone"));
			intent.putExtra("name", tv_name.getText().toString());
			intent.putExtra("shopname", tv_expressname.getText().toString());
			if (getIntent().getStringExtra("address") != null) {
				intent.putExtra("address",
						getIntent().getStringExtra("address"));
			}
			intent.setClass(CollectCourierDetailActivity.this,
					CollectCourierSendexpressActivity.class);
			this.startActivity(intent);
		}
	}

	public void invite(View view) {
		inviteCourier(getIntent().getStringExtra("phone"));
	}

	/**
	 * First broadcasts the app's call action, which the receiver registered in findViews picks up.
	 * It then adds one to the stored call count for this phone through DataMgr's "add" mode. Next
	 * it logs an analytics event whose type defaults to "other", and finally places the call.
	 */
	public void call(View view) {
		sendBroadcast(new Intent("ANDROID_KUAIDI_CALL_PHONE"));
		String type = getIntent().getStringExtra("type");
		if(type == null){
			type = "other";
		}
		String phone = getIntent().getStringExtra("phone");
		DataMgr.getInstance(CollectCourierDetailActivity.this).addOrGetPhoneCallCount(phone,"add");
		Map<String,String> map = new HashMap<String, String>();
		map.put("type", type);
		MobclickAgent.onEvent(CollectCourierDetailActivity.this,"call_courier_detail", map);
		Utility.callPhone(CollectCourierDetailActivity.this,phone);		
	}

	/**
	 * Opens an SMS composer addressed through a smsto: URI built from the phone extra.
	 */
	public void message(View view) {
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:" + getIntent().getStringExtra("phone")));
		Utility.onEvent(CollectCourierDetailActivity.this, "message_courier", "type", "快递员");
		startActivity(intent);
	}

	public void back(View view) {
		this.finish();
	}

	/**
	 * Same network check and worker-thread pattern as getCollectCourierdetail, with the
	 * invite_account action. It sends the stored user name as user_phone. Status "true" posts
	 * INVITE_SUCCESS, which closes the screen. Any other status posts INVITE_FAIL, whose toast
	 * says the courier was already invited.
	 */
	public void inviteCourier(String mobile) {
		ConnectivityManager manager;
		manager = (ConnectivityManager) this.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
		if (manager == null || activeNetworkInfo == null
				|| !activeNetworkInfo.isAvailable()) {
			Utility.showToast(this, "网络连接错误,请稍后重试!");
			return;
		}
		// 显示loading小窗
		if (progressDialog == null) {
			progressDialog = new MyProgress(CollectCourierDetailActivity.this,
					"加载中...");
		}
		progressDialog.show();
		Log.i("iii", "progressDialog对话框显示");
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		final StringBuffer request = new StringBuffer(
				"<?xml version='1.0' encoding='utf-8' ?>")
				.append("<request>")
				.append("<header>")
				.append("<service_name>user.favorites.account</service_name>")
				.append("<partner_name>androidc</partner_name>")
				.append("<time_stamp>" + date + "</time_stamp>")
				.append("<version>v1</version>")
				.append("<format>json</format>")
				.append("<token></token>")
				.append("</header>")
				.append("<body>")
				.append("<user_id>"
						+ SharedHelper.getInstance(
								CollectCourierDetailActivity.this).getUserId()
								+ "</user_id>")
				.append("<user_phone>"
						+ SharedHelper.getInstance(
								CollectCourierDetailActivity.this).getUserName()
								+ "</user_phone>")
				.append("<account_phone>" + xmlText(mobile) + "</account_phone>")
				.append("<action>invite_account</action>").append("</body>")
				.append("</request>");
		Log.i("iii", "" + request);
		result = "";
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.i("iii", "123");
					result = WebServiceHelper
							.getInstance()
							.getPart(
									CollectCourierDetailActivity.this,
									"urn:kuaidihelp_dts",
									"exec",
									"http://dts.courier-app.example/webService/dts.php?wsdl",
									"urn:kuaidihelp_dts#dts#exec",
									request);
					Log.i("iii", result);
				} catch (Exception e) {
					handler.sendEmptyMessage(EXCEPTION);
					e.printStackTrace();
				}
				if (!result.equals("")) {
					try {

						JSONObject body = new JSONObject(result)
								.getJSONObject("response")
								.getJSONObject("body");
						if (body.getString("status").toString()
								.equals("true")) {
							handler.sendEmptyMessage(INVITE_SUCCESS);
						} else {
							handler.sendEmptyMessage(INVITE_FAIL);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(EXCEPTION);
						e.printStackTrace();
					}
				}

			}
		}).start();

	}

	/**
	 * Message codes shared by the worker threads, the HTTP listener and the handler. Each value
	 * must stay distinct.
	 */
	private final int EXCEPTION = 0;
	private final int LOAD = 1;
	private final int INVITE_SUCCESS = 2;
	private final int INVITE_FAIL = 3;
	private final int SHOWDETAIL = 4;
	private final int TRUE = 5;
	private final int FALSE = 6;
	private final int EXCEPTION_SAVE = 7;
	private final int HISTORYSERVICE = 8;
	private final int VOTE = 9;
	private final int CALL_NUM = 11;
	private final int VOTE_ADD = 10;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main looper and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXCEPTION:
				Utility.showToast(CollectCourierDetailActivity.this, "数据异常");
				Log.i("iii", "progressDialog对话框隐藏");
				progressDialog.dismiss();
				break;
			case LOAD:

				// Only a courier whose authentication value is "1" gets the send-parcel section in
				// place of invite.
				if (data_auditing.equals("1")) {
					CollectCourierDetailActivity.this.findViewById(R.id.ll_collectcourier_send).setVisibility(View.VISIBLE);
					CollectCourierDetailActivity.this.findViewById(R.id.ll_collectcourier_invite).setVisibility(View.GONE);
				}
				
				ImageView iv_head = (ImageView) findViewById(R.id.iv_collectcourier_head);
				// The loader is configured on each LOAD. It shows the default head image while
				// loading and puts it back when loading fails.
				FinalBitmap finalBitmap = FinalBitmap.create(CollectCourierDetailActivity.this);
				finalBitmap.configBitmapLoadThreadSize(3);
				finalBitmap.configLoadingImage(R.drawable.icon_courier_head);
				finalBitmap.configMemoryCacheSize(100);
				finalBitmap.configDiskCachePath(getApplicationContext().getFilesDir().getAbsolutePath()); 
				finalBitmap.configDisplayer(new Displayer() {
					
					@Override
					public void loadFailDisplay(View arg0, Bitmap arg1) {
						((ImageView) arg0).setImageDrawable(getResources().getDrawable(
								R.drawable.icon_courier_head));
					}
					
					@Override
					public void loadCompletedisplay(View arg0, Bitmap arg1,
							BitmapDisplayConfig arg2) {
					}
				});
				// The avatar address is derived from the courier id returned by the server.
				finalBitmap.display(iv_head,"http://upload.courier-app.example/touxiang/counterman_" + id + ".jpg");
				tv_brandname.setText(AllInterface.getExpressNoStr(data_brand));
				// A name passed by the caller wins over the server's real name.
				String name = getIntent().getStringExtra("name");
				if (!Utility.isBlank(name)) {
					tv_name.setText(name);
				} else {
					tv_name.setText(data_realname);
				}
				tv_call.setText(data_call);
				// A JSON null comes through getString as the text "null", so such values leave the
				// view as laid out.
				if (!data_expressname.equals("null")) {
					tv_expressname.setText(data_expressname);
				}
				if (!data_scope.equals("null")) {
					tv_scope.setText(data_scope);
				}
				ll_detail.setVisibility(View.VISIBLE);
				findViewById(R.id.iv_collectcourier_detail_share).setVisibility(
						View.VISIBLE);
				// The share text always uses the server's real name, even when the header shows a
				// name from the caller.
				share_info = AllInterface.getExpressNoStr(data_brand) + "快递员"
						+ data_realname + ":" + data_call;
				Log.i("iii", "progressDialog对话框隐藏");
				progressDialog.dismiss();
				break;
			case INVITE_SUCCESS:
				Utility.showToast(CollectCourierDetailActivity.this, "邀请成功");
				Log.i("iii", "progressDialog对话框隐藏");
				progressDialog.dismiss();
				finish();
				break;
			case INVITE_FAIL:
				Utility.showToast(CollectCourierDetailActivity.this, "你已邀请过该快递员");
				Log.i("iii", "progressDialog对话框隐藏");
				progressDialog.dismiss();
				break;
			case SHOWDETAIL:
				showdetail();
				Log.i("iii", "progressDialog对话框隐藏");
				progressDialog.dismiss();
				break;
			// collect_id was already updated by the worker, so "" here means a delete succeeded.
			// The result intent passes the new id back to the caller.
			case TRUE:
				if (collect_id.equals("")) {
					iv_collect.setImageResource(R.drawable.icon_star);
					Utility.showToast(CollectCourierDetailActivity.this, "取消成功");
				} else {
					 iv_collect.setImageResource(R.drawable.icon_star_hover);
					Utility.showToast(CollectCourierDetailActivity.this, "收藏成功");
				}
				Log.i("iii", "progressDialog对话框隐藏");
				progressDialog.dismiss();
				Intent data = new Intent();
				data.putExtra("collect_id", collect_id);
				setResult(RESULT_OK, data);
				break;
			// collect_id is unchanged on failure, so "" means the add failed and a non-empty id
			// means the delete failed.
			case FALSE:
				if (collect_id.equals("")) {
					iv_collect.setImageResource(R.drawable.icon_star);
					Utility.showToast(CollectCourierDetailActivity.this, "收藏失败");
				} else {
					 iv_collect.setImageResource(R.drawable.icon_star_hover);
					Utility.showToast(CollectCourierDetailActivity.this, "取消失败");
				}
				Log.i("iii", "progressDialog对话框隐藏");
				progressDialog.dismiss();
				break;
			case EXCEPTION_SAVE:
				Utility.showToast(CollectCourierDetailActivity.this, "数据异常");
				Log.i("iii", "progressDialog对话框隐藏");
				progressDialog.dismiss();
				break;
			// The history adapter is created once; later history responses leave it in place. The
			// comment list is fetched next.
			case HISTORYSERVICE:
				if (historyserviceadapter == null) {
					historyserviceadapter = new HistoryServiceAdapter(CollectCourierDetailActivity.this, list);
				}
				lv_history.setAdapter(historyserviceadapter);
				getVote();
				break;
			// A new comment adapter is built on every comment.list response. It is attached only
			// when the comment tab is clicked. The call count is fetched next.
			case VOTE:

				tv_vote_count.setText(count + "");
				expressvoteadapter = new ExpressVoteAdapter(
						CollectCourierDetailActivity.this, list_vote);
				getCallNum(phone);
				break;
			case CALL_NUM:
				// obj is the server's "desc" value; for example, "12" shows as 12人.
				if(msg.obj != null){
					setText(msg.obj.toString()+"人");
				}
				
				break;
			// obj is the server's data text. Only the success text refreshes the list, clears the
			// input and updates the count, but any text is shown as a toast.
			case VOTE_ADD:
				progressDialog.dismiss();
				String data_vote = (String) msg.obj;
				if (data_vote.equals("评论成功")) {
					if (expressvoteadapter != null) {
						expressvoteadapter.notifyDataSetChanged();
					}
					et_vote.setText("");
					tv_vote_count.setText(count + "");
				}
				Utility.showToast(CollectCourierDetailActivity.this, data_vote);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Skips the request when the phone is blank. Otherwise it asks call.tongji for the count with
	 * action "get".
	 */
	private void getCallNum(String phone){
		if (Utility.isBlank(phone)) {
			Log.i("DataMgr", "获取快递员电话拨次数不成功");
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("pname", "androidc");
			data.put("sname", "call.tongji");
			data.put("action", "get");
			data.put("cm_phone", phone);
			httpHelper.getPart(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * One listener serves every request made through this helper. It routes each response by its
	 * sname.
	 */
	private HttpHelper httpHelper = new HttpHelper(
			CollectCourierDetailActivity.this, new HttpHelper.OnResultListener() {

				@Override
				public void onSuccess(String jsonStr, String sname) {
					try {
						// Each row holds an address, a service count and a distance. Only code "0"
						// leads to HISTORYSERVICE.
						if (sname.equals("cm_service")) {
							JSONObject jsonObj = new JSONObject(jsonStr);
							if (jsonObj.getString("code").equals("0")) {
								JSONObject data = jsonObj
										.getJSONObject("data");
								JSONArray result = data.getJSONArray("result");
								list = new ArrayList<HistoryserviceInfo>();
								for (int i = 0; i < result.length(); i++) {
									JSONObject obj = result.getJSONObject(i);
									list.add(new HistoryserviceInfo(obj
											.getString("coord_address"), obj
											.getString("service_times"), obj
											.getString("distance")));
								}
								handler.sendEmptyMessage(HISTORYSERVICE);
							}
						} else if(sname.equals("call.tongji")){
							try {
								JSONObject jsonObj = new JSONObject(jsonStr);
								if (jsonObj.getString("code").equals("0")) {
									JSONObject data = jsonObj.getJSONObject("data");
									// Only status "success" passes desc on; any other status just
									// logs.
									if("success".equals(data.get("status"))){
										Message msg = new Message();
										msg.what= CALL_NUM;
										msg.obj = data.get("desc");
										handler.sendMessage(msg);
									}
									Log.i("DataMgr", "快递员电话拨打统计获取成功");
								} else {
									Log.i("DataMgr", "快递员电话拨打统计获取不成功");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.i("DataMgr", "快递员电话拨打统计获取不成功");
							}
						} else if (sname.equals("comment.list")) {
							JSONObject jsonObj = new JSONObject(jsonStr);
							if (jsonObj.getString("code").equals("0")) {
								JSONObject data = jsonObj
										.getJSONObject("data");
								count = data.getInt("count");
								JSONArray detail = data.getJSONArray("detail");
								list_vote = new ArrayList<String>();
								for (int i = 0; i < detail.length(); i++) {
									JSONObject obj = detail.getJSONObject(i);
									String comment = obj
											.getString("comment");
									String add_datetime = obj
											.getString("add_datetime");
									list_vote.add(comment + "-add_time-"
											+ add_datetime);
								}
								handler.sendEmptyMessage(VOTE);
							}
						} else if (sname.equals("comment.add")) {
							JSONObject jsonObj = new JSONObject(jsonStr);
							if (jsonObj.getString("code").equals("0")) {
								String data = jsonObj.getString("data");
								if (data.equals("评论成功")) {
									SimpleDateFormat sDateFormat = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									String date = sDateFormat
											.format(new java.util.Date());
									count = count + 1;
									if (list_vote == null) {
										list_vote = new ArrayList<String>();
									}
									// For example, [a, b] becomes [new, a, b].
									List<String> listall = new ArrayList<String>();
									listall.addAll(list_vote);
									list_vote.clear();
									// Reads the input before VOTE_ADD clears it.
									list_vote.add(et_vote.getText().toString()
											+ "-add_time-" + date);
									list_vote.addAll(listall);
								}
								Message msg = new Message();
								msg.what = VOTE_ADD;
								msg.obj = data;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(EXCEPTION);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Only comment.add reports parse errors, since it is the request that
						// shows the progress dialog.
						if ("comment.add".equals(sname)) {
							handler.sendEmptyMessage(EXCEPTION);
						}
					}
				}

				@Override
				public void onFail(int code, String message) {
					// Failures whose message equals "call.tongji" stay silent. All others dismiss
					// any dialog and show a network-error toast.
					if (!"call.tongji".equals(message)) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Utility.showToast(CollectCourierDetailActivity.this, "网络连接错误,请稍后重试!");
					}
					
				}
			});

	/**
	 * Sends the courier phone with the user's stored longitude and latitude. The history rows come
	 * back with a distance field.
	 */
	public void getHistoryservice() {
		JSONObject data = new JSONObject();
		try {
			data.put("pname", "androidc");
			data.put("sname", "cm_service");
			data.put("mobile", getIntent().getStringExtra("phone"));
			data.put("lng", SharedHelper.getInstance(
					CollectCourierDetailActivity.this).getLng());
			data.put("lat", SharedHelper.getInstance(
					CollectCourierDetailActivity.this).getLat());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpHelper.getPart(data);
	}

	public void getVote() {
		JSONObject data = new JSONObject();
		try {
			data.put("pname", "androidc");
			data.put("sname", "comment.list");
			data.put("mobile", getIntent().getStringExtra("phone"));
			// Asks for up to 1000 comments in a single page.
			data.put("page_size", "1000");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpHelper.getPart(data);
	}

	/**
	 * Requires login and non-empty text. The dialog shown here is dismissed by VOTE_ADD, EXCEPTION
	 * or onFail.
	 */
	public void addVote(View view) {
		String user_id = SharedHelper.getInstance(
				CollectCourierDetailActivity.this).getUserId();
		if (!user_id.equals("")) {
			String content = et_vote.getText().toString();
			if (!content.equals("")) {
				JSONObject data = new JSONObject();
				try {
					data.put("pname", "androidc");
					data.put("sname", "comment.add");
					data.put("mobile", getIntent().getStringExtra("phone"));
					data.put("user_id", user_id);
					data.put("comment", content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				httpHelper.getPart(data);
				// 显示loading小窗
				if (progressDialog == null) {
					progressDialog = new MyProgress(CollectCourierDetailActivity.this,
							"加载中...");
				}
				progressDialog.show();
				Log.i("iii", "progressDialog对话框显示");
			} else {
				Utility.showToast(CollectCourierDetailActivity.this, "提交内容不能为空");
			}
		} else {
			Intent intent = new Intent();
	        intent.putExtra("service", "");
			intent.setClass(CollectCourierDetailActivity.this,
					LoginActivity.class);
			this.startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in findViews.
		if(receiver != null){
			this.unregisterReceiver(receiver);
		}
	}
}
