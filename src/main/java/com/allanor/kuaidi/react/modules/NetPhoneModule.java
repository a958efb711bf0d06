/*
 * Places an outgoing network voice call through a VoIP SDK and reports its progress to JavaScript
 * as "EventCallStatus" events. initNetCall stores the account, the number and the caller display
 * number, initialises the SDK if needed, and then logs in. A login result of 200 triggers
 * makeCall, which registers this module for call events and keeps the call id that hangUp uses.
 * When the call is released, the module logs out of the SDK and removes both listeners, as
 * destroyNetCall also does.
 */
package com.allanor.kuaidi.react.modules;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.allanor.kuaidi.MainActivity;
import com.allanor.kuaidi.utils.ECDeviceManager;
import com.allanor.kuaidi.utils.VoIPCallHelper;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.VideoRatio;

public class NetPhoneModule extends ReactContextBaseJavaModule implements VoIPCallHelper.OnCallEventNotifyListener {
    /**
     * One helper per module instance, shared by the speaker, mute, call and hang-up methods.
     */
    private VoIPCallHelper voIPCallHelper = VoIPCallHelper.create();
    private String callAccount;
    private String callNum;
    private String showCallerPhone;
    /**
     * Set by makeCall, and null until a call has been placed.
     */
    private String mCallId;
    public NetPhoneModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void initNetCall(String callAccount, String callNum, String showCallerPhone) {
        this.callAccount = callAccount;
        this.callNum = callNum;
        this.showCallerPhone = showCallerPhone;
        // Initialisation is asynchronous, so after it the login continues from
        // initListener.onInitialized instead of from here.
        if (!ECDevice.isInitialized()) {
            ECDevice.initial(getReactApplicationContext(), initListener);
        } else {
            doLoginYTX();
        }
    }

    @ReactMethod
    public void enableLoudsSpeaker(boolean isHandFree) {
        voIPCallHelper.setHandFree(isHandFree);
    }

    @ReactMethod
    public void setMute(boolean isMute) {
        voIPCallHelper.setMute(isMute);
    }

    @ReactMethod
    public void destroyNetCall() {
        voIPCallHelper.setOnCallEventNotifyListener(null);
        ECDeviceManager.getInstance().uninitailCallStateLinstener();
    }

    @ReactMethod
    public void hangUp() {
        voIPCallHelper.releaseCall(mCallId);
    }

    /**
     * An initialisation failure is sent to JavaScript with the status "error". Success moves
     * straight on to login.
     */
    private ECDevice.InitListener initListener = new ECDevice.InitListener() {

        @Override
        public void onInitialized() {
            Log.i("kernel", "初始化成功" + "+call_account:" + callAccount);
            doLoginYTX();
        }

        @Override
        public void onError(Exception e) {
            Log.e("kernel", "初始化失败" + e.getMessage());
            emitEvent("error", "初始化失败" + e.getMessage());

        }
    };

    private ECDeviceManager.OnCallStateLinstener onCallStateLinstener = new ECDeviceManager.OnCallStateLinstener() {
        @Override
        public void onConnectResult(int code) {
            // Only code 200 counts as a successful login. Any other code is only logged, so no
            // call is made and no event reaches JavaScript.
            if (code == 200) {
                Log.i("kernel", "登录成功code：" + code);
                makeCall();
            } else {
                Log.i("kernel", "登录失败code：" + code);
            }
        }
    };

    private void doLoginYTX() {
        Log.i("kernel", "拨打登录时候的userId" + callAccount);
        // With an empty account, no listener is set and no login is tried, so nothing further
        // happens for this request.
        if (!TextUtils.isEmpty(callAccount)) {
            ECDeviceManager.getInstance().setmOnCallStateLinstener(onCallStateLinstener);
            ECDeviceManager.getInstance().loginYTXByNormal(callAccount);
        }
    }

    private void makeCall() {
        //创建会话监听获取会话状态的改变
        voIPCallHelper.setOnCallEventNotifyListener(this);
        // The listener is registered before dialing so that events raised while the call is being
        // set up reach this module.
        mCallId = voIPCallHelper.makeCall(callNum, showCallerPhone);
        if (TextUtils.isEmpty(mCallId)) {
            Log.i("kernel", "callId==" + mCallId);
        }
    }

    @Override
    public String getName() {
        return "NetCall";
    }

    @Override
    public void onCallProceeding(String callId) {
        Log.i("kernel", "正在拨号...");
        // Each call event maps to a status and code pair: proceeding gives "willCall", alerting
        // "waiting", answered "calling", released "hangUped", and a failed call "error".
        emitEvent("willCall", "callProceeding");
    }

    @Override
    public void onCallAlerting(String callId) {
        Log.i("kernel", "对方正在响铃...");
        emitEvent("waiting", "callAlerting");
    }

    @Override
    public void onCallAnswered(String callId) {
        Log.i("kernel", "对方已接听...");
        emitEvent("calling", "callAnswered");

    }
    @Override
    public void onCallReleased(String callId) {
        Log.i("kernel", "结束当前通话...");
        emitEvent("hangUped", "hangUped");
        // A release ends the whole session. The SDK is logged out and both listeners are removed,
        // so the next call needs initNetCall again to log in.
        ECDevice.logout(new ECDevice.OnLogoutListener() {
            @Override
            public void onLogout() {
                Log.i("tag", "注销云通讯SDK");
            }
        });
        voIPCallHelper.setOnCallEventNotifyListener(null);
        ECDeviceManager.getInstance().uninitailCallStateLinstener();

    }
    @Override
    public void onMakeCallback(ECError error, String callId, String callerNumber) {
    }

    @Override
    public void onMakeCallFailed(String callId, int reason) {
        Log.i("kernel", "呼叫失败..." + "原因：" + reason);
        emitEvent("error", "呼叫失败...");

    }

    @Override
    public void onVideoRatioChanged(VideoRatio videoRatio) {

    }

    /**
     * Both values are put in a map under "status" and "code" and sent through
     * MainActivity.emitEvent as "EventCallStatus".
     */
    private void emitEvent(String status, String code) {
        WritableMap params = Arguments.createMap();
        params.putString("status", status);
        params.putString("code", code);
        MainActivity.emitEvent("EventCallStatus", params);
    }
}
