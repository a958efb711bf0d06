/*
 * Shows one floating system-alert window listing express numbers, with a dismiss button, a button
 * that opens a detail screen, and back-key dismissal. All state is static. isShown guards against
 * adding a second window, so a repeated showPopupWindow() call only refreshes the text of the
 * existing view. setUpView() inflates the layout and stores the TextView and list that
 * setExpressNo() and the open button use later. hidePopupWindow() removes the view and clears
 * isShown.
 */
package com.allanor.kuaidi.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.BatchExpressNoActivity;
import com.allanor.kuaidi.activity.FindExpressResultActivity;
import com.allanor.kuaidi.entity.ExpressInfo;

import java.util.ArrayList;

/**
 * 显示当前状态框
 *
 */
public class WindowUtils {

	private static final String LOG_TAG = "WindowUtils";
	private static View mView = null;
	private static WindowManager mWindowManager = null;
	private static Context mContext = null;
	/**
	 * True from the start of showPopupWindow() until hidePopupWindow() removes the view; it is
	 * public, so other code can read it.
	 */
	public static Boolean isShown = false;
	private static TextView tv;
	private static ArrayList<ExpressInfo> mExpress = null;

	/**
	 * 显示弹出框
	 * 
	 * @param context
	 */
	public static void showPopupWindow(final Context context,
			final ArrayList<ExpressInfo> expressInfo) {
		// 如果已经显示，只更新单号
		if (isShown) {
			Log.i(LOG_TAG, "return cause already shown");
			setExpressNo(expressInfo);
			return;
		}
		isShown = true;

		// The application context is kept because the buttons use it after the calling screen may
		// be gone; starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
		mContext = context.getApplicationContext();

		// 获取WindowManager
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		mView = setUpView(context, expressInfo);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// TYPE_SYSTEM_ALERT：显示在其他所有控件的顶层。
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// FLAG_NOT_TOUCH_MODAL ：窗口以外的地方，比如返回键，菜单键事件将由另一个拥有焦点的窗口接收，
		// 否则就由自己的窗口处理。
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		// A TYPE_SYSTEM_ALERT window needs the permission to draw system alert windows;
		// FLAG_NOT_TOUCH_MODAL lets touches outside the window reach whatever lies behind it.
		mWindowManager.addView(mView, params);
	}

	/**
	 * @Description 文字显示几行的判断
	 */
	private static void setExpressNo(ArrayList<ExpressInfo> expressInfo) {
		// A null list leaves the previous text and list in place, and an empty list replaces
		// mExpress but leaves the text unchanged. For example, numbers A, B and C show as A, then
		// B, then a line of dots.
		if (expressInfo != null) {
			mExpress = expressInfo;
			if (expressInfo.size() == 1) {
				// 只有一个单号则直接显示
				tv.setText(expressInfo.get(0).getExpressNo());
			} else if (expressInfo.size() == 2) {
				// 有两个单号则显示两个
				tv.setText(expressInfo.get(0).getExpressNo() + "\n"
						+ expressInfo.get(1).getExpressNo());
			} else if (expressInfo.size() > 2) {
				// 多余两个则显示前两个单号和......
				tv.setText(expressInfo.get(0).getExpressNo() + "\n"
						+ expressInfo.get(1).getExpressNo() + "\n......");
			}
		}
	}

	public static void hidePopupWindow() {
		// mView is not cleared here; the next showPopupWindow() builds a new view anyway.
		if (isShown && (null != mView)) {
			mWindowManager.removeView(mView);
			isShown = false;
		}
	}

	private static View setUpView(final Context context,
			final ArrayList<ExpressInfo> express) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_window_sms, null);
		tv = (TextView) view.findViewById(R.id.view_sms_express);
		mExpress = express;
		setExpressNo(express);
		Button positiveBtn = (Button) view.findViewById(R.id.view_sms_left);
		positiveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePopupWindow();
			}
		});
		Button negativeBtn = (Button) view.findViewById(R.id.view_sms_right);
		negativeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				// Picks the screen by count: exactly one number passes its code and number as
				// separate extras, and any other count sends the whole list under "data".
				if (mExpress.size() == 1) { // 只有一个运单号
					ExpressInfo expressInfo = mExpress.get(0);
					if (expressInfo != null) {
						intent.setClass(mContext, FindExpressResultActivity.class);
						intent.putExtra("express_no", expressInfo.getExpressCode());
						intent.putExtra("order_number", expressInfo.getExpressNo());
					}
				} else { // 多个运单号
					intent.setClass(mContext, BatchExpressNoActivity.class);
					intent.putExtra("data", mExpress);
				}
				// Required because mContext is the application context, not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				hidePopupWindow();
			}
		});

		view.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				switch (keyCode) {
				// The back key closes the window and is consumed; other keys return false and pass
				// through.
				case KeyEvent.KEYCODE_BACK:
					hidePopupWindow();
					result = true;
					break;
				default:
					break;
				}
				return result;
			}
		});
		return view;
	}
}
