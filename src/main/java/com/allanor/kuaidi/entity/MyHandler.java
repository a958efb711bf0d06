/*
 * Base Handler that passes each message to dispatcherMessage only while the Activity given at
 * construction is still reachable.
 */
package com.allanor.kuaidi.entity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 持有Activity弱引用的Handler，Activity被回收后不再分发消息
 */
public abstract class MyHandler extends Handler {
	private final WeakReference<Activity> mTarget;

	public MyHandler(Activity context) {
		mTarget = new WeakReference<Activity>(context);
	}

	@Override
	public void dispatchMessage(Message msg) {
		Activity target = mTarget.get();
		if (target != null) {
			dispatcherMessage(msg);
		}
	}

	public abstract void dispatcherMessage(Message msg);
}
