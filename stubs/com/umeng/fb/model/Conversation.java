// Stand-in for the Umeng feedback SDK (not rebuilt here): only what this app calls.
package com.umeng.fb.model;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The user's feedback messages, oldest first, kept in the agent's preferences. */
public class Conversation {

    private static final String KEY = "conversation";

    private final SharedPreferences prefs;

    public Conversation(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Replies exist only as the JSON array in these preferences and nothing is sent, so unlike the
     * Umeng SDK no developer reply ever appears.
     */
    public List<Reply> getReplyList() {
        List<Reply> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new Reply(o.getString("content"), o.getLong("created_at")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    public void addUserReply(String content) {
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            JSONObject o = new JSONObject();
            o.put("content", content);
            o.put("created_at", System.currentTimeMillis());
            array.put(o);
            prefs.edit().putString(KEY, array.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
