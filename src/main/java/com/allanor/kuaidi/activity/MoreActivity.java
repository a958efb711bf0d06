/*
 * Shows the "more" tab: links to information, the personal center, settings and about screens,
 * plus a popup offering feedback and an invite share. Two red-dot indicators follow flags in
 * SharedHelper; onResume and the handler's DataMgr.SHOW_NOTIFY case both refresh them. Pressing
 * back twice within 2000 ms exits. onActivityResult hands results to the Umeng single sign-on
 * handler so a share login can complete.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.FeedbackPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import com.allanor.kuaidi.service.DataMgr;

public class MoreActivity extends Activity {
	private PopupWindow popupwindow;
	/**
	 * Time of the last back press that showed the exit hint; 0 until the first press.
	 */
	private long mExitTime;
	private ImageView iv_center_notify;// 我的快递里“评价留言”红点通知
	private ImageView iv_information_notify;// 信息与帮助的红点通知
	private ImageView iv_more;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_more);
		getControl();
		setData();
		setListener();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// 判断点击文字的旁边的红点是否显示
		if (SharedHelper.getInstance(MoreActivity.this).getNewinformation()
				.equals("")
				&& iv_information_notify.getVisibility() == View.VISIBLE) {
			iv_information_notify.setVisibility(View.GONE);
		} else if (SharedHelper.getInstance(MoreActivity.this)
				.getNewinformation().equals("new")) {
			iv_information_notify.setVisibility(View.VISIBLE);
		}
		// 如果之前得到没有回复或红点显示
		String ptl = SharedHelper.getInstance(this).getPtliuyan_notify();
		Log.i("iii", "  我的快递中心红点：" + ptl);
		// The center dot shows for any non-blank value other than "0", so a missing flag hides it.
		if (!Utility.isBlank(ptl)
				&& !SharedHelper.getInstance(this).getPtliuyan_notify()
						.equals("0")) {
			iv_center_notify.setVisibility(View.VISIBLE);
			} else {
			iv_center_notify.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// On the first press mExitTime is 0, so the gap exceeds 2000 ms and only the hint
			// shows; a second press at, say, 1500 ms later finishes the activity.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Utility.showToast(this, "再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Back is always consumed here, so the default back handling never runs.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void getControl() {
		iv_center_notify = (ImageView) findViewById(R.id.center_notify);
		iv_information_notify = (ImageView) findViewById(R.id.information_notify);
		iv_more = (ImageView) findViewById(R.id.iv_more_more);
	}

	public void setData() {
	}

	public void setListener() {
		iv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 实例化FeedbackPopupWindow
				if (popupwindow == null) {
					popupwindow = new FeedbackPopupWindow(MoreActivity.this,
							mListener);
					// 显示窗口
					popupwindow.showAtLocation(iv_more, Gravity.NO_GRAVITY, 0,
							0); // 设置layout在PopupWindow中显示的位置
				} else
					popupwindow.showAtLocation(iv_more, Gravity.NO_GRAVITY, 0,
							0); // 设置layout在PopupWindow中显示的位置
			}
		});
	}

	/**
	 * Clearing "new" before leaving means that onResume finds "" on return and hides a visible
	 * dot.
	 */
	public void information(View v) {
		if (SharedHelper.getInstance(MoreActivity.this).getNewinformation()
				.equals("new")) {
			SharedHelper.getInstance(MoreActivity.this).setNewinformation("");
		}
		Intent intent = new Intent();
		intent.setClass(MoreActivity.this, InformationActivity.class);
		MoreActivity.this.startActivity(intent);
	}

	public void me(View v) {
		Intent intent = new Intent();
		intent.setClass(MoreActivity.this, IndividualCenterActivity.class);
		MoreActivity.this.startActivity(intent);
	}

	public void set(View v) {
		Intent intent = new Intent();
		intent.setClass(MoreActivity.this, SetActivity.class);
		MoreActivity.this.startActivity(intent);
	}

	public void about(View v) {
		Intent intent = new Intent();
		intent.setClass(MoreActivity.this, AboutUsActivity.class);
		MoreActivity.this.startActivity(intent);
	}

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_feedback:// 意见反馈
				Intent i = new Intent();
				i.setClass(MoreActivity.this, ConversationActivity.class);
				MoreActivity.this.startActivity(i);
				break;
			case R.id.tv_invite:// 邀请有礼
				String userid = SharedHelper.getInstance(MoreActivity.this)
						.getUserId();
				// A blank user id is sent as "0" in the invite link.
				if (Utility.isBlank(userid)) {
					userid = "0";
				}
				String backUrl = "http://m.sharelink.example/go?type=cinvite&userid="
						+ userid;
				String con = "用“微快递”，实时跟踪快件动态，直接与全国100万快递员联系。已支持淘宝订单快捷导入了哦。马上下载试用："
						+ backUrl;
				Utility.UMshare(MoreActivity.this, con, "", backUrl);
				break;
			default:
				break;
			}
			// Runs after any item, so each tap in the popup closes it; popupwindow is set because
			// mListener is handed only to that popup.
			popupwindow.dismiss();
		}
	};

	private File file;
	private String versionUpdata_context;
	private final int DOWN_ERROR = 2;
	private final int GET_UNDATAINFO_ERROR = 3;

	/**
	 * Shows a toast for the two error codes defined above, and recomputes both dots on
	 * DataMgr.SHOW_NOTIFY.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_UNDATAINFO_ERROR:
				Utility.showToast(MoreActivity.this, "网络连接错误,请稍后重试!");
				break;
			case DOWN_ERROR:
				// 下载apk失败
				Utility.showToast(MoreActivity.this, "下载新版本失败!");
				break;
			case DataMgr.SHOW_NOTIFY:
				// 判断点击文字的旁边的红点是否显示
				if (SharedHelper.getInstance(MoreActivity.this)
						.getNewinformation().equals("")
						&& iv_information_notify.getVisibility() == View.VISIBLE) {
					iv_information_notify.setVisibility(View.GONE);
				} else if (SharedHelper.getInstance(MoreActivity.this)
						.getNewinformation().equals("new")) {
					iv_information_notify.setVisibility(View.VISIBLE);
				}

				// 如果之前得到没有回复或红点显示
				if (SharedHelper.getInstance(MoreActivity.this)
						.getPtliuyan_notify().equals("0")) {
					iv_center_notify.setVisibility(View.GONE);
				} else {
					iv_center_notify.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);

		// Only a request code known to the SSO handler returns a handler; other results are
		// dropped.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
