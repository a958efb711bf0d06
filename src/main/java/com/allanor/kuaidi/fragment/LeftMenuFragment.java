/*
 * Side menu of a SlidingMenuActivity. It shows the user's avatar and name, red dots for messages,
 * information and feedback, and entries that open screens. Entries that need a session open
 * LoginActivity with a "service" extra when logged out. onResume rebuilds all badges and user info
 * from SharedHelper. A MyReceiver registered in onCreateView turns login, logout and avatar-change
 * broadcasts into handler messages, and onDestroy unregisters it. The find-express entry
 * broadcasts the tab change that ContentFragment listens for. onStop shuts down the HTTP work
 * tagged with this fragment's TAG.
 */
package com.allanor.kuaidi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.CollectCourierActivity;
import com.allanor.kuaidi.activity.IndividualCenterActivity;
import com.allanor.kuaidi.activity.InformationActivity;
import com.allanor.kuaidi.activity.LoginActivity;
import com.allanor.kuaidi.activity.MessageActivity;
import com.allanor.kuaidi.activity.OrderListActivity;
import com.allanor.kuaidi.activity.RedPacketActivity;
import com.allanor.kuaidi.activity.SetActivity;
import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.service.DataMgr1;
import com.allanor.kuaidi.service.MyReceiver;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.service.DataMgr;

public class LeftMenuFragment extends Fragment implements View.OnClickListener {
	private ImageView information_notify, feedBack_notify;
	private ImageView message_notify;
	private SharedHelper sh;
	private ImageView menu_touxiang;
	private TextView menu_user;
	private SlidingMenuActivity context;
	private final String TAG = "LeftMenuFragment";
	private MyReceiver myReceiver;
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// On login the avatar is reloaded, with the default icon if there is no bitmap, and
			// the nickname is shown, or the username if it is blank. A notify request tagged with
			// TAG is then made. It is given this handler, which shows the message dot on
			// DataMgr.SHOW_NOTIFY.
			case MyReceiver.LOGIN_CODE: // 接到登录成功的广播
				Log.i(TAG, "LeftMenuFragment 收到登录成功的广播");
				Bitmap bitmap = Utility.getUserBitmap(context);
				if (bitmap != null) {
					menu_touxiang.setImageBitmap(bitmap);
				} else {
					menu_touxiang.setImageResource(R.mipmap.icon_renxiang);
				}
				String nickName = sh.getUsernicheng();
				if (!Utility.isBlank(nickName)) {
					menu_user.setText(nickName);
				} else {
					menu_user.setText(sh.getUserName());
				}
				DataMgr1.getInstance().getMessageNotify(TAG, handler);
				break;
			case MyReceiver.LOGOUT_CODE: // 接到退出登录的广播
				Log.i(TAG, "LeftMenuFragment 收到退出登录的广播");
				menu_touxiang.setImageResource(R.mipmap.icon_renxiang);
				// Logout resets the avatar and the "click to log in" label and hides the message
				// dot.
				menu_user.setText("点击登录");
				message_notify.setVisibility(View.GONE);
				break;
			case DataMgr.SHOW_NOTIFY: // 显示消息通知
				message_notify.setVisibility(View.VISIBLE);
				break;
			case MyReceiver.CHANGE_TOUXIANG_CODE:// 修改用户头像成功
				// msg.obj is treated as an encoded image string. A null or blank value, or one
				// that Utility.stringToBitmap cannot turn into a bitmap, falls back to the default
				// icon.
				if (msg.obj != null && !Utility.isBlank(msg.obj + "")) {
					Bitmap bm = Utility.stringToBitmap(msg.obj + "");
					if (bm != null) {
						menu_touxiang.setImageBitmap(bm);
					} else {
						menu_touxiang.setImageResource(R.mipmap.icon_renxiang);
					}
				} else {
					menu_touxiang.setImageResource(R.mipmap.icon_renxiang);
				}
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a SlidingMenuActivity, otherwise this cast throws.
		context = (SlidingMenuActivity) activity;
		sh = SharedHelper.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置fragment在activity销毁重建时，不销毁fragment。
		setRetainInstance(true);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i(TAG, "LeftMenuFragment onHiddenChanged：" + hidden);
	}

	/*
	 * 设置消息标志 改变用户登录情况及头像
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "LeftMenuFragment 显示");
		try {
			if (sh == null) {
				sh = SharedHelper.getInstance();
			}
			// "" hides the information dot and "new" shows it. Any other value leaves its
			// visibility unchanged.
			if (sh.getNewinformation().equals("")) {
				information_notify.setVisibility(View.GONE);
			} else if (sh.getNewinformation().equals("new")) {
				information_notify.setVisibility(View.VISIBLE);
			}
			String ptliuyan_notify = sh.getPtliuyan_notify();
			String notifaction_notify = sh.getString("notify_notifaction");
			int notify_ly = 0, notify_nf = 0;
			// Both parses share one try block, so a bad first value skips the second. For example,
			// with ptliuyan "x" and notify "3", both counts stay 0.
			try {
				if (!Utility.isBlank(ptliuyan_notify)) {
					notify_ly = Integer.parseInt(ptliuyan_notify);
				}
				if (!Utility.isBlank(notifaction_notify)) {
					notify_nf = Integer.parseInt(notifaction_notify);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 已登录且有留言或者通知时，显示消息通知的小红点。
			if (!Utility.isBlank(sh.getUserId()) && notify_nf + notify_ly >= 1) {
				message_notify.setVisibility(View.VISIBLE);
			} else {
				message_notify.setVisibility(View.GONE);
			}

			// Any positive stored feedback count shows the feedback dot.
			int feed = sh.getInt("notify_feedback");
			if (feed > 0) {
				feedBack_notify.setVisibility(View.VISIBLE);
			} else {
				feedBack_notify.setVisibility(View.GONE);
			}
			String user_id = sh.getUserId();
			// A blank user id means logged out, so the default avatar and the login label are
			// shown. Otherwise notifications are requested and the name is refreshed, and the
			// avatar is replaced only if a stored bitmap exists.
			if (Utility.isBlank(user_id)) {
				menu_touxiang.setImageResource(R.mipmap.icon_renxiang);
				menu_user.setText("点击登录");
			} else {
				DataMgr1.getInstance().getMessageNotify(TAG, handler);
				String nickName = sh.getUsernicheng();
				if (!Utility.isBlank(nickName)) {
					menu_user.setText(nickName);
				} else {
					menu_user.setText(sh.getUserName());
				}
				Bitmap bitmap = Utility.getUserBitmap(context);
				if (bitmap != null) {
					menu_touxiang.setImageBitmap(bitmap);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the menu entries below all route to onClick.
		View mMenuView = inflater.inflate(R.layout.left_menu_fragment, null);
		menu_touxiang = (ImageView) mMenuView.findViewById(R.id.menu_touxiang);
		menu_user = (TextView) mMenuView.findViewById(R.id.menu_user);
		message_notify = (ImageView) mMenuView
				.findViewById(R.id.menu_message_notify);
		information_notify = (ImageView) mMenuView
				.findViewById(R.id.menu_information_notify);
		feedBack_notify = (ImageView) mMenuView
				.findViewById(R.id.menu_feedBack_notify);
		mMenuView.findViewById(R.id.ll_more_user).setOnClickListener(this);
		mMenuView.findViewById(R.id.menu_red_packet).setOnClickListener(this);
		mMenuView.findViewById(R.id.menu_courier).setOnClickListener(this);
		mMenuView.findViewById(R.id.menu_findexpress).setOnClickListener(this);
		mMenuView.findViewById(R.id.menu_information).setOnClickListener(this);
		mMenuView.findViewById(R.id.menu_message).setOnClickListener(this);
		mMenuView.findViewById(R.id.menu_sendexpress).setOnClickListener(this);
		mMenuView.findViewById(R.id.menu_set).setOnClickListener(this);
		mMenuView.findViewById(R.id.menu_fankui).setOnClickListener(this);
		// 注册登录、退出登录及修改头像的广播
		myReceiver = new MyReceiver(handler);
		// Three actions are registered: login, logout and avatar change. MyReceiver reports them
		// as LOGIN_CODE, LOGOUT_CODE and CHANGE_TOUXIANG_CODE messages.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android_intent_login");
		filter.addAction("android_intent_login_out");
		filter.addAction("ANDROID_KUAIDI_CHANGE_TOUXIANG");// 修改用户头像成功
		context.registerReceiver(myReceiver, filter);
		return mMenuView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Clicks judge login by the session id, while onResume judges it by the user id.
		String session_id = sh.getSessionId();
		switch (v.getId()) {
		case R.id.ll_more_user:
			Utility.onEvent(context, "header_bitmap", "type", "用户头像点击");
			if (Utility.isBlank(session_id)) {// 未登录
				intent.setClass(context, LoginActivity.class);
			} else {
				intent.setClass(context, IndividualCenterActivity.class);
			}
			break;
		case R.id.menu_red_packet:
			if (Utility.isBlank(session_id)) {// 未登录
				intent.setClass(context, LoginActivity.class);
				// The "service" extra names the feature that was asked for, passed along with the
				// login screen.
				intent.putExtra("service", "redPacket");
			} else {
				intent.setClass(context, RedPacketActivity.class);
			}
			break;
		case R.id.menu_courier:
			if (Utility.isBlank(session_id)) {
				intent.setClass(context, LoginActivity.class);
				intent.putExtra("service", "collectCourier");
			} else {
				intent.setClass(context, CollectCourierActivity.class);
			}
			break;
		case R.id.menu_findexpress:
			// 切换到第一个tab并收起侧滑菜单
			intent.setAction("ANDROID_KUAIDI_CHANGE_TAB");
			intent.putExtra("tab_position", 0);
			context.sendBroadcast(intent);
			SlidingMenuActivity.mSlidingMenu.showContent();
			return;
		case R.id.menu_sendexpress:
			if (Utility.isBlank(session_id)) {
				intent.setClass(context, LoginActivity.class);
				intent.putExtra("service", "sendexpresshistory");
			} else {
				intent.setClass(context, OrderListActivity.class);
			}
			break;
		case R.id.menu_message:
			if (Utility.isBlank(session_id)) {
				intent.setClass(context, LoginActivity.class);
				intent.putExtra("service", "Leave_message");
			} else {
				intent.setClass(context, MessageActivity.class);
			}
			break;
		case R.id.menu_information:
			intent.setClass(context, InformationActivity.class);
			// Clearing the flag means onResume hides the information dot when the user comes back.
			if (sh.getNewinformation().equals("new")) {
				sh.setNewinformation("");
			}
			break;
		case R.id.menu_set:
			intent.setClass(context, SetActivity.class);
			break;
		case R.id.menu_fankui:
			// Feedback is handled entirely by Utility.feedBack, so no activity is started here.
			Utility.feedBack(context);
			return;
		}
		startActivity(intent);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only logs the visibility change.
		Log.i("iii", TAG + " isVisibleToUser:" + isVisibleToUser);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("iii", TAG + " 被销毁");
		// Unregisters the receiver created in onCreateView.
		context.unregisterReceiver(myReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Shuts down the HTTP work tagged with TAG, including the notify requests started in
		// onResume and on login.
		DataMgr1.getInstance().shutDownHttp(TAG);
	}
}
