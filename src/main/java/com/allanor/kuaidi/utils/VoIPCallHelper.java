package com.allanor.kuaidi.utils;

import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;

/**
 * One VoIP call over the Yuntongxun SDK (logged in through ECDeviceManager): dials the number
 * directly showing the given caller number, switches mute and loudspeaker, hangs up, and passes
 * each state the SDK reports for the call to the listener.
 */
public class VoIPCallHelper {

    private OnCallEventNotifyListener mListener;

    public static VoIPCallHelper create() {
        return new VoIPCallHelper();
    }

    public void setOnCallEventNotifyListener(OnCallEventNotifyListener listener) {
        mListener = listener;
    }

    /** Returns the call's id, or null when the call could not be started (not logged in). */
    public String makeCall(String number, String showCallerPhone) {
        ECDevice.getECVoIPSetupManager().setDisplayNumber(showCallerPhone);
        ECVoIPCallManager callManager = ECDevice.getECVoIPCallManager();
        callManager.setOnVoIPCallListener(onVoIPListener);
        return callManager.makeCall(ECVoIPCallManager.CallType.DIRECT, number);
    }

    public void releaseCall(String callId) {
        if (!TextUtils.isEmpty(callId)) {
            ECDevice.getECVoIPCallManager().releaseCall(callId);
        }
    }

    public void setHandFree(boolean isHandFree) {
        ECDevice.getECVoIPSetupManager().enableLoudSpeaker(isHandFree);
    }

    public void setMute(boolean isMute) {
        ECDevice.getECVoIPSetupManager().setMute(isMute);
    }

    private final ECVoIPCallManager.OnVoIPListener onVoIPListener = new ECVoIPCallManager.OnVoIPListener() {
        @Override
        public void onCallEvents(ECVoIPCallManager.VoIPCall voipCall) {
            OnCallEventNotifyListener listener = mListener;
            if (listener == null) {
                return;
            }
            String callId = voipCall.getCallId();
            switch (voipCall.getCallState()) {
                case ECCALL_PROCEEDING:
                    listener.onCallProceeding(callId);
                    break;
                case ECCALL_ALERTING:
                    listener.onCallAlerting(callId);
                    break;
                case ECCALL_ANSWERED:
                    listener.onCallAnswered(callId);
                    break;
                case ECCALL_FAILED:
                    listener.onMakeCallFailed(callId, voipCall.getReason());
                    break;
                case ECCALL_RELEASED:
                    listener.onCallReleased(callId);
                    break;
            }
        }
    };

    public interface OnCallEventNotifyListener {
        void onCallProceeding(String callId);

        void onCallAlerting(String callId);

        void onCallAnswered(String callId);

        void onCallReleased(String callId);

        void onMakeCallback(ECError error, String callId, String callerNumber);

        void onMakeCallFailed(String callId, int reason);

        void onVideoRatioChanged(VideoRatio videoRatio);
    }
}
