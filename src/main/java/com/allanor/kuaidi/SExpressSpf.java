/*
 * Gives static access to one private preferences file: one method reads the last saved coordinates
 * as a pair, the other records the analytics consent flag.
 */
package com.allanor.kuaidi;

import android.content.Context;
import android.content.SharedPreferences;

import com.allanor.kuaidi.utils.LatitudeAndLongitude;

/**
 * React Native 模块读写的偏好设置。与 SharedHelper 用同一个文件 "config" 和同样的键，
 * 原生界面保存的位置这里能读到。
 */
public class SExpressSpf {

    private static final String SPF_NAME = "config";

    /**
     * The file is looked up on each call; MODE_PRIVATE keeps it readable by this app only.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
    }

    /** 最后保存的纬度、经度（SharedHelper.setLat / setLng），没有时为空串 */
    public static LatitudeAndLongitude getLatitudeOrLongitude(Context context) {
        SharedPreferences sp = sp(context);
        return new LatitudeAndLongitude(sp.getString("location_latitude", ""),
                sp.getString("location_longitude", ""));
    }

    /** 用户已点过"我知道了"（同意统计），之后启动时可直接初始化友盟 */
    public static void setIsClickIKnow(Context context) {
        // commit writes synchronously, so the flag is already on disk when this returns.
        sp(context).edit().putBoolean("is_click_i_know", true).commit();
    }
}
