/*
 * Collects device and app identity values into one map and returns it to JavaScript through a
 * promise. The exported method wraps the private builder, so any exception while reading a value
 * rejects the promise with code "10001" instead of reaching the bridge. The IMEI is read through
 * the telephony service of the current activity and falls back to an empty string.
 */
package com.allanor.kuaidi.react.modules;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.allanor.kuaidi.utils.CommonUtils;
import com.allanor.kuaidi.utils.DeviceUtil;
import com.allanor.kuaidi.utils.update.UpdateUtils;

public class CoreDeviceUtils extends ReactContextBaseJavaModule {

    private static String moduleName = "CoreDeviceUtils";

    private Context context;

    public CoreDeviceUtils(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return moduleName;
    }


    /**
     * Overloads the private no-argument builder. Only this version carries ReactMethod, so only it
     * is visible to JavaScript.
     */
    @ReactMethod
    public void getDeviceInfo(Promise promise) {
        try {
            promise.resolve(getDeviceInfo());
        } catch (Exception e) {
            promise.reject("10001", "查询设备信息出错");
        }
    }


    /**
     * Reads ANDROID_ID from Settings.Secure, several Build fields, and values from the app's
     * device and update helpers. appVersionCode is the only int entry; every other entry is a
     * string.
     */
    private WritableMap getDeviceInfo() throws Exception {
        WritableMap infoMap = Arguments.createMap();

        infoMap.putString("uuid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        infoMap.putString("version", android.os.Build.VERSION.RELEASE);
        infoMap.putString("platform", DeviceUtil.getPlatform());
        infoMap.putString("model", android.os.Build.MODEL);
        infoMap.putString("manufacturer", android.os.Build.MANUFACTURER);
        infoMap.putString("appVersion", DeviceUtil.getVersionName(context));
        infoMap.putString("imei", getImei());
        infoMap.putString("model", Build.MODEL);
        infoMap.putString("channel", UpdateUtils.getAppChannel(context));
        infoMap.putInt("appVersionCode", UpdateUtils.getVersionCode(context));
        return infoMap;
    }


    /**
     * Uses the current activity for the telephony service. A blank or unreadable device id is
     * returned as "", so the key is still present.
     */
    private String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) getCurrentActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            imei = null;
        }
        if (CommonUtils.isBlank(imei)) imei = "";
        return imei;
    }

}
