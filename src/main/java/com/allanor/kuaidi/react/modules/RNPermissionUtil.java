/*
 * Lets JavaScript ask for Android runtime permissions through the PermissionUtills helper, using
 * the current activity. requestAll and request reject with an empty code when there is no
 * activity, or for request no permission name. Otherwise they resolve with null right after the
 * request starts, so the promise does not say whether anything was granted. requestCamera asks for
 * the camera permission and returns no promise.
 */
package com.allanor.kuaidi.react.modules;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.allanor.kuaidi.utils.PermissionUtills;

public class RNPermissionUtil extends ReactContextBaseJavaModule {
    /**
     * Request codes passed to the helper: the first for the full set, the second for single
     * permissions, camera included.
     */
    public static final int PERMISSION_CODE_ALL = 1191;
    public static final int PERMISSION_CODE = 1192;

    public RNPermissionUtil(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void requestAll(Promise promise) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject("");
        } else {
            PermissionUtills.getInstance().checkPermissionAll(currentActivity, PERMISSION_CODE_ALL);
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void request(ReadableMap map, Promise promise) {
        Activity currentActivity = getCurrentActivity();
        // Expects a permission string under the "permission" key, such as
        // "android.permission.CAMERA".
        String permission = map.getString("permission");
        if (currentActivity == null || TextUtils.isEmpty(permission)) {
            promise.reject("");
        } else {
            PermissionUtills.getInstance().checkPermission(currentActivity, PERMISSION_CODE, permission);
            promise.resolve(null);
        }
    }

    @Override
    public String getName() {
        return "RNPermissionUtil";
    }

    @ReactMethod
    public void requestCamera() {
        Activity currentActivity = getCurrentActivity();
        PermissionUtills.getInstance().checkPermission(currentActivity, PERMISSION_CODE,
                Manifest.permission.CAMERA);
    }

}
