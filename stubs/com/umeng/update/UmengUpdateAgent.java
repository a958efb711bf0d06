// Stand-in for the Umeng update SDK (not rebuilt here): only what this app calls.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks for a newer version. There is no update server here: every check answers "no update"
 * (UpdateStatus.No, no response) on the main thread afterwards, to the listener set by then.
 */
public class UmengUpdateAgent {

    private static UmengUpdateListener sListener;

    public static void update(Context context) {
        answerNoUpdate();
    }

    public static void forceUpdate(Context context) {
        answerNoUpdate();
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /** Whether a found update pops up its own dialog; no update is ever found here. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    /** Shows a found update; no update is ever found here, so there is nothing to show. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }

    private static void answerNoUpdate() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) {
                    sListener.onUpdateReturned(UpdateStatus.No, null);
                }
            }
        });
    }
}
