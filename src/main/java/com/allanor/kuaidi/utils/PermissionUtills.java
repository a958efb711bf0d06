package com.allanor.kuaidi.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请。用户拒绝的权限记下时间，48 小时内一次申请全部权限时不再问它；
 * 单个权限（用户点了需要它的功能）照常申请。
 */
public class PermissionUtills {

    private static final String SPF_NAME = "permission_refuse";
    private static final long REFUSE_KEEP_MILLIS = 48L * 60 * 60 * 1000;

    /** 应用用到的危险权限 */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CALL_PHONE
    };

    private static PermissionUtills instance;

    public static PermissionUtills getInstance() {
        if (instance == null) {
            instance = new PermissionUtills();
        }
        return instance;
    }

    /** 申请所有未授予、且 48 小时内没被拒绝过的权限 */
    public void checkPermissionAll(Activity activity, int requestCode) {
        SharedPreferences sp = activity.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        List<String> need = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && now - sp.getLong(permission, 0) >= REFUSE_KEEP_MILLIS) {
                need.add(permission);
            }
        }
        if (!need.isEmpty()) {
            ActivityCompat.requestPermissions(activity, need.toArray(new String[need.size()]), requestCode);
        }
    }

    /** 申请单个权限（未授予时） */
    public void checkPermission(Activity activity, int requestCode, String permission) {
        if (activity == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /** 记下被拒绝的权限及时间，授予的清除记录 */
    public static void saveRefuseIn48Hour(Context context, String[] permissions, int[] grantResults) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE).edit();
        long now = System.currentTimeMillis();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                editor.remove(permissions[i]);
            } else {
                editor.putLong(permissions[i], now);
            }
        }
        editor.apply();
    }
}
