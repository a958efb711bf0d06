package com.allanor.kuaidi.view.clickListener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes a click on to onNoDoubleClick only when the previous accepted click
 * on this listener was at least MIN_CLICK_DELAY_TIME ms earlier.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long currentTime = SystemClock.elapsedRealtime();
		if (lastClickTime == 0 || currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}
