/*
 * Wraps one key-value pair in a map and sends it, with the event id, to Umeng's MobclickAgent.
 */
package com.allanor.kuaidi.react.modules.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UMManager {
    public  static void onEvent(final Context con, String id, String parmsKey, String parmsV){

            Map<String, String> map = new HashMap<String,String>();
            map.put(parmsKey, parmsV);
            MobclickAgent.onEvent(con, id, map);
        }
}
