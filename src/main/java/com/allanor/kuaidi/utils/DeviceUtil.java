/*
 * Reports the fixed platform name "android" and the installed versionName, or "" when
 * PackageManager cannot find the package.
 */
package com.allanor.kuaidi.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 设备与应用信息
 */
public class DeviceUtil {

    public static String getPlatform() {
        return "android";
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
