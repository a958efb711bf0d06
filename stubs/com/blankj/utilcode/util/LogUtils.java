// Stand-in for com.blankj:utilcode's LogUtils: only what this app calls. The real 1.30.7 artifact is
// AndroidX-based and its LogUtils cannot load beside the support libraries (its static
// initialisation creates androidx.collection.SimpleArrayMap and its Utils.getApp() needs
// androidx.lifecycle, neither of which is on the class path).
package com.blankj.utilcode.util;

import android.util.Log;

/** Logging over android.util.Log; the first argument is the tag, the rest the message. */
public final class LogUtils {

    private LogUtils() {
    }

    public static void i(String tag, Object... contents) {
        Log.i(tag, join(contents));
    }

    public static void e(String tag, Object... contents) {
        Log.e(tag, join(contents));
    }

    private static String join(Object... contents) {
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(content);
        }
        return sb.toString();
    }
}
