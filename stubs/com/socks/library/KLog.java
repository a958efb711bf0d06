// Stand-in for the KLog logging library (no registry serves it): only what this app calls.
package com.socks.library;

import android.util.Log;

/** Info logging over android.util.Log; without a tag, the calling class's simple name is the tag. */
public final class KLog {

	private KLog() {
	}

	public static void i(Object msg) {
		Log.i(callerTag(), String.valueOf(msg));
	}

	public static void i(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	private static String callerTag() {
		for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
			String cls = e.getClassName();
			if (!cls.equals(KLog.class.getName()) && !cls.equals(Thread.class.getName())) {
				String simple = cls.substring(cls.lastIndexOf('.') + 1);
				int inner = simple.indexOf('$');
				return inner == -1 ? simple : simple.substring(0, inner);
			}
		}
		return "KLog";
	}
}
