package com.allanor.kuaidi.utils;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;

/**
 * Logs the app's user in to the Yuntongxun VoIP service (the SDK must be initialised first) and
 * tells the listener the login result code, 200 meaning success.
 */
public class ECDeviceManager {

    /** The app's Yuntongxun key and token; the app does not hold them. */
    private static final String APP_KEY = "";
    private static final String APP_TOKEN = "";

    private static final ECDeviceManager INSTANCE = new ECDeviceManager();

    private OnCallStateLinstener mOnCallStateLinstener;

    public static ECDeviceManager getInstance() {
        return INSTANCE;
    }

    public void setmOnCallStateLinstener(OnCallStateLinstener onCallStateLinstener) {
        mOnCallStateLinstener = onCallStateLinstener;
    }

    public void uninitailCallStateLinstener() {
        mOnCallStateLinstener = null;
    }

    /** Logs in with the account as the VoIP user id and the app's key and token. */
    public void loginYTXByNormal(String account) {
        ECDevice.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {
            @Override
            public void onConnectState(ECDevice.ECConnectState state, ECError error) {
                if (mOnCallStateLinstener != null) {
                    mOnCallStateLinstener.onConnectResult(error.errorCode);
                }
            }
        });
        ECInitParams params = ECInitParams.createParams();
        params.setUserid(account);
        params.setAppKey(APP_KEY);
        params.setToken(APP_TOKEN);
        ECDevice.login(params);
    }

    public interface OnCallStateLinstener {
        void onConnectResult(int code);
    }
}
