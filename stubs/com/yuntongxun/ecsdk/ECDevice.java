// Stand-in for the Yuntongxun VoIP SDK (not rebuilt here): only what this app calls.
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * The SDK's entry: init, login, logout and the call managers. There is no VoIP server here; every
 * result is reported to the listeners on the main thread, as the SDK does.
 */
public class ECDevice {

    /** Result of initial(...). */
    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    /** Reports the login (connection) state after login(...). */
    public interface OnECDeviceConnectListener {
        void onConnectState(ECConnectState state, ECError error);
    }

    public enum ECConnectState {
        CONNECT_SUCCESS,
        CONNECT_FAILED
    }

    private static boolean sInitialized;
    private static boolean sLoggedIn;
    private static OnECDeviceConnectListener sConnectListener;
    private static ECVoIPCallManager sCallManager = new ECVoIPCallManager();
    private static ECVoIPSetupManager sSetupManager = new ECVoIPSetupManager();

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void initial(Context context, final InitListener listener) {
        sInitialized = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    /** Drops the login and all call state. */
    public static void unInitial() {
        sInitialized = false;
        sLoggedIn = false;
        sConnectListener = null;
        sCallManager = new ECVoIPCallManager();
        sSetupManager = new ECVoIPSetupManager();
    }

    public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        sConnectListener = listener;
    }

    /**
     * Logs the user in; it succeeds (error code 200) once the SDK is initialised and the params
     * name a user.
     */
    public static void login(ECInitParams params) {
        final ECError error;
        if (!sInitialized) {
            error = new ECError(ECError.NOT_INITIALIZED, "SDK未初始化");
        } else if (TextUtils.isEmpty(params.getUserid())) {
            error = new ECError(ECError.INVALID_PARAMS, "参数错误");
        } else {
            error = new ECError(ECError.SUCCESS, "");
        }
        sLoggedIn = error.errorCode == ECError.SUCCESS;
        post(new Runnable() {
            @Override
            public void run() {
                if (sConnectListener != null) {
                    sConnectListener.onConnectState(error.errorCode == ECError.SUCCESS
                            ? ECConnectState.CONNECT_SUCCESS : ECConnectState.CONNECT_FAILED, error);
                }
            }
        });
    }

    public static boolean isLoggedIn() {
        return sLoggedIn;
    }

    public static void logout(final OnLogoutListener listener) {
        sLoggedIn = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLogout();
            }
        });
    }

    public static ECVoIPCallManager getECVoIPCallManager() {
        return sCallManager;
    }

    public static ECVoIPSetupManager getECVoIPSetupManager() {
        return sSetupManager;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
