// Stand-in for the Alibaba feedback SDK (not rebuilt here): only what this app calls.
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;

import com.alibaba.sdk.android.feedback.util.IWxCallback;

import java.util.Map;

/**
 * The feedback screen and its unread count. There is no feedback service here: opening the screen
 * only records the request (with the contact and UI settings given before it) and there are never
 * unread replies.
 */
public class FeedbackAPI {

    private static String sCustomContact;
    private static Map<String, String> sUICustomInfo;
    private static int sOpenCount;

    public static void setCustomContact(String contact, boolean hide) {
        sCustomContact = contact;
    }

    public static void setUICustomInfo(Map<String, String> uiCustomInfo) {
        sUICustomInfo = uiCustomInfo;
    }

    /** Returns an error message, or null when the screen was opened. */
    public static String openFeedbackActivity(Context context) {
        sOpenCount++;
        return null;
    }

    public static void getFeedbackUnreadCount(Context context, String userNick, IWxCallback callback) {
        callback.onSuccess(0);
    }

    public static String getCustomContact() {
        return sCustomContact;
    }

    public static Map<String, String> getUICustomInfo() {
        return sUICustomInfo;
    }

    public static int getOpenCount() {
        return sOpenCount;
    }
}
