// Stand-in for the Umeng feedback SDK (not rebuilt here): only what this app calls.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/** Keeps the user's contact details on the device (nothing is sent anywhere here). */
public class FeedbackAgent {

    private final SharedPreferences contactPrefs;
    private final SharedPreferences prefs;

    public FeedbackAgent(Context context) {
        contactPrefs = context.getSharedPreferences("umeng_feedback_contact", Context.MODE_PRIVATE);
        prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    /** The saved details; the contact map is empty until setUserInfo saves one. */
    public UserInfo getUserInfo() {
        Map<String, String> contact = new HashMap<>();
        for (Map.Entry<String, ?> entry : contactPrefs.getAll().entrySet()) {
            contact.put(entry.getKey(), (String) entry.getValue());
        }
        UserInfo info = new UserInfo();
        info.setContact(contact);
        return info;
    }

    public void setUserInfo(UserInfo info) {
        SharedPreferences.Editor editor = contactPrefs.edit().clear();
        for (Map.Entry<String, String> entry : info.getContact().entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
        prefs.edit().putLong("user_info_last_update_at", System.currentTimeMillis()).apply();
    }

    /** The user's conversation with the app's makers, kept on the device; no reply ever comes here. */
    public Conversation getDefaultConversation() {
        return new Conversation(prefs);
    }

    /** When setUserInfo last saved, in milliseconds; 0 if never. */
    public long getUserInfoLastUpdateAt() {
        return prefs.getLong("user_info_last_update_at", 0);
    }
}
