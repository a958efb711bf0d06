/*
 * Turns the app's broadcast actions into messages for the Handler given to the constructor, each
 * action with its own what code and any extra in obj or arg1. It also follows calls the app
 * starts. A KUAIDI_CALL broadcast marks the next call as the app's own, and the outgoing-call
 * broadcast saves the number and registers the phone-state listener. When that call connects and
 * then ends, a feedback dialog with the number is shown. This state lives in instance fields, so
 * these broadcasts must reach the same receiver instance.
 */
package com.allanor.kuaidi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.allanor.kuaidi.entity.LiuyanInfo;
import com.allanor.kuaidi.view.MyPhoneCallBackDialog;

public class MyReceiver extends BroadcastReceiver {
	/**
	 * Target for every translated message; every action except the two call-tracking ones uses it,
	 * so it must be non-null for them.
	 */
	private Handler handler;
	public static final String SHOW_NOTIFY = "ANDROID_KUAIDI_SHOW_MENOTIFY";
	public static final String ADD_COLLECT = "android_ADD_collect_action";
	public static final String CANCEL_COLLECT = "android_cancel_collect_action";
	/**
	 * The codes are the what values the handler switches on; ADD_COLLECT_CODE is the negative of
	 * CANCEL_COLLECT_CODE.
	 */
	public static final int CANCEL_COLLECT_CODE = 90001;
	public static final int ADD_COLLECT_CODE = -90001;
	public static final String LOGIN_FILTER = "android_intent_login";
	public static final String LOGOUT_FILTER = "android_intent_login_out";
	public static final int LOGIN_CODE = 90002;
	public static final int LOGOUT_CODE = 90003;
	public static final String CHANGE_TAB = "ANDROID_KUAIDI_CHANGE_TAB";
	public static final int CHANGE_TAB_CODE = 90004;
	public static final String CHANGE_TOUXIANG = "ANDROID_KUAIDI_CHANGE_TOUXIANG";
	public static final int CHANGE_TOUXIANG_CODE = 90005;
	public static final String DIMISS_DELETE_TITLE = "ANDROID_KUAIDI_DIMISS_DELETE_TITLE";
	public static final int DIMISS_DELETE_TITLE_CODE = 90006;
	public static final String JUMP_TO_EXPRESS_CLIPBOARD = "jump_to_express_clipboard";

	public static final String EDIT_MESSAGE_ACTIVITY = "EDIT_MESSAGE_ACTIVITY";
	public static final int EDIT_MESSAGE_ACTIVITY_CODE = 90008;

	public static final String CHANGE_EXPRESS = "change_express";
	public static final int CHANGE_EXPRESS_CODE = 90009;

	public static final String CHANGE_EXPRESS_BRAND = "change_express_brand";
	public static final int CHANGE_EXPRESS_BRAND_CODE = 90010;

	public static final String WX_PAY_END = "pay_weixin";
	public static final int WX_PAY_END_CODE = 90011;


	public MyReceiver(Handler handler) {
		this.handler = handler;
	}

	public static final String KUAIDI_CALL = "ANDROID_KUAIDI_CALL_PHONE";// 快递拨打电话广播
	/**
	 * Set false on an outgoing call and back to true after the feedback dialog; nothing else in
	 * this class reads it.
	 */
	private boolean incomingFlag = true;
	/**
	 * Saved on every broadcast so the listener can later reach the telephony service and build the
	 * dialog.
	 */
	private Context context;
	/**
	 * Set once the call goes off-hook; it gates both the dialog and the unregistering of the
	 * listener.
	 */
	private boolean phoneFlag = false;
	private boolean isClient;// 是否是微快递客户端拨打电话

	private String phoneNum;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		if (CANCEL_COLLECT.equals(action)) {
			String phone = intent.getStringExtra("phone");
			Message msg = new Message();
			msg.obj = phone;
			msg.what = CANCEL_COLLECT_CODE;
			handler.sendMessage(msg);
		} else if (ADD_COLLECT.equals(action)) {
			String phone = intent.getStringExtra("phone");
			Message msg = new Message();
			msg.what = ADD_COLLECT_CODE;
			msg.obj = phone;
			handler.sendMessage(msg);
		} else if (KUAIDI_CALL.equals(action)) {
			Log.i("myReceiver", "微快递客户端拨打电话");
			isClient = true;
		} else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
			incomingFlag = false;
			// Saved for the feedback dialog, which the listener builds after hang-up.
			phoneNum = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
			Log.i("myReceiver", "拨打电话：" + phoneNum);
			((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		} else if (LOGIN_FILTER.equals(action)) {
			// The "bool" extra, defaulting to true, travels boxed in msg.obj.
			boolean versiong = true;
			if (intent != null) {
				versiong = intent.getBooleanExtra("bool", true);
			}
			Message msg = new Message();
			msg.what = LOGIN_CODE;
			msg.obj = versiong;
			handler.sendMessage(msg);
		} else if (LOGOUT_FILTER.equals(action)) {
			handler.sendEmptyMessage(LOGOUT_CODE);
		} else if (CHANGE_TAB.equals(action)) {
			// The tab index goes in arg1 and is 0 when the extra is missing.
			int position = intent.getIntExtra("tab_position", 0);
			Message msg = new Message();
			msg.what = CHANGE_TAB_CODE;
			msg.arg1 = position;
			handler.sendMessage(msg);
		} else if (CHANGE_TOUXIANG.equals(action)) {
			String user_image = intent.getStringExtra("bitmapString");
			Message msg = new Message();
			msg.what = CHANGE_TOUXIANG_CODE;
			msg.obj = user_image;
			handler.sendMessage(msg);
		} else if (DIMISS_DELETE_TITLE.equals(action)) {
			handler.sendEmptyMessage(DIMISS_DELETE_TITLE_CODE);
		} else if (EDIT_MESSAGE_ACTIVITY.equals(action)) {
			// The message object goes in obj and the "type" extra, defaulting to 0, goes in arg1.
			LiuyanInfo bean = (LiuyanInfo) intent.getSerializableExtra("LiuyanInfo");
			Message msg = new Message();
			msg.what = EDIT_MESSAGE_ACTIVITY_CODE;
			msg.obj = bean;
			msg.arg1 = intent.getIntExtra("type", 0);
			handler.sendMessage(msg);
		} else if (CHANGE_EXPRESS.equals(action)) {
			// This action and the two below pass the whole Intent, so the handler reads the extras
			// itself.
			Message msg = new Message();
			msg.what = CHANGE_EXPRESS_CODE;
			msg.obj = intent;
			handler.sendMessage(msg);
		} else if (CHANGE_EXPRESS_BRAND.equals(action)) {
			Message msg = new Message();
			msg.what = CHANGE_EXPRESS_BRAND_CODE;
			msg.obj = intent;
			handler.sendMessage(msg);
		} else if (WX_PAY_END.equals(action)) {
			Message msg = new Message();
			msg.what = WX_PAY_END_CODE;
			msg.obj = intent;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Registered for outgoing calls and unregistered at the first idle state after an off-hook
	 * one. An idle report before the call connects leaves phoneFlag false and keeps the listener
	 * registered.
	 */
	PhoneStateListener listener = new PhoneStateListener() {
		// 当电话状态发生改变时
		MyPhoneCallBackDialog dialog;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					Log.i("myReceiver", "正在响铃");
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.i("myReceiver", "电话接通通话中");
					phoneFlag = true;// 电话拨打成功
					break;
				case TelephonyManager.CALL_STATE_IDLE:// （手机挂断）挂断通话后弹出提示框
					Log.i("myReceiver", "电话挂断:" + "isClient:" + isClient + "   phoneFlag:" + phoneFlag);
					// The dialog appears only if KUAIDI_CALL came before this call and the call
					// connected. Clearing isClient stops a later call that lacks that broadcast
					// from showing it.
					if (isClient && phoneFlag) {
						incomingFlag = true;
						isClient = false;
						String[] titles = {"已和快递员说好上门取件", "快递员错误", "咨询了下"};
						dialog = new MyPhoneCallBackDialog(context, "电话反馈", -1, titles);
						dialog.setPhoneNum(phoneNum);
						dialog.show();

					}
					if (phoneFlag) {
						((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
					}
					phoneFlag = false;
					break;
			}
		}
	};

}
