/*
 * Base activity that inflates the subclass layout from getLayoutID(). On KitKat and later it also
 * makes the status bar translucent, tints the system bars through a SystemBarTintManager and pads
 * the root view by the bar insets. The tint color and whether tinting and padding happen are held
 * in fields that subclasses may change, but setIsPadding only affects layout if called before this
 * onCreate runs. On each restart it reads a stored JSON list of express entries and, if it is
 * non-empty, opens ExpressClipBoardActivity with them; resume and pause are reported to Umeng
 * analytics.
 */
package com.allanor.kuaidi.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.service.SystemBarTintManager;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseStutasActivity extends Activity {
	protected abstract int getLayoutID();

	private SystemBarTintManager tintManager;
	private int colorRes = R.color.top_bg;
	private boolean isPadding = true;
	private View inflate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated before tinting because setSystemBar pads this root view, and it
		// is attached to the window only afterwards.
		inflate = LayoutInflater.from(this).inflate(getLayoutID(), null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			setSystemBar();
		}
		this.setContentView(inflate);
	}
	
	
	/**
	 * 设置状态栏背景状态
	 * */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			// With on set to false, only the translucent-status bit is cleared and all other
			// window flags are kept.
			winParams.flags &= ~bits;
		}
		// The changed flags take effect only once the attributes are written back to the window.
		win.setAttributes(winParams);
	}

	/**
	 * 设置状态栏颜色
	 * */
	@TargetApi(19)
	private void setSystemBar() {
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		// With isPadding false, both bars stay tint-enabled but no color is set and the root view
		// gets no padding.
		if (isPadding) {
			tintManager.setStatusBarTintResource(colorRes);
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			inflate.setPadding(0, config.getPixelInsetTop(true), 0,
					config.getPixelInsetBottom());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (tintManager != null && isPadding) {
			tintManager.setTintResource(colorRes);
		}
	}

	/**
	 * A zero resource id is ignored. Before onCreate the value is only stored for setSystemBar;
	 * afterwards it is applied at once if a tint manager exists, which happens only on API 19 and
	 * later.
	 */
	public void setStutasColor(int colorRes) {
		if (colorRes != 0) {
			this.colorRes = colorRes;
			if (tintManager != null) {
				tintManager.setTintResource(colorRes);
			}
		}
	}

	public void setIsPadding(boolean isPadding) {
		this.isPadding = isPadding;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Any parse or lookup failure below is caught and only printed, so a restart never
			// fails because of this stored value.
			String clipboardvalue = SharedHelper.getInstance(this).getString("clipboardvalue");
			// A blank value means nothing was saved. An empty array is also skipped further down:
			// "[]" yields a list of size 0.
			if (Utility.isBlank(clipboardvalue)) {
				return;
			}
			JSONArray jsonArray = new JSONArray(clipboardvalue);
			ArrayList<ExpressInfo> al = new ArrayList<ExpressInfo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// optString gives an empty string for a missing key, so incomplete entries are
				// still added to the list.
				String expressNo = jsonObject.optString("expressNo");
				String expressCode = jsonObject.optString("expressCode");
				String expressName = jsonObject.optString("expressName");
				ExpressInfo info = new ExpressInfo();
				info.setExpressCode(expressCode);
				info.setExpressName(expressName);
				info.setExpressNo(expressNo);
				al.add(info);
			}
			if (al.size()==0) {
				return;
			}
			Intent it = new Intent(this, ExpressClipBoardActivity.class);
			it.putExtra("array", al);
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
