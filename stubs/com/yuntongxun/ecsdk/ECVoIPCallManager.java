// Stand-in for the Yuntongxun VoIP SDK (not rebuilt here): only what this app calls.
package com.yuntongxun.ecsdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Makes and ends calls. A call made while logged in reports "proceeding" then "alerting" (ringing);
 * it is answered only when answer(callId) is called (the other party, played by a test) and ends on
 * releaseCall. Every reported event is kept for reading back.
 */
public class ECVoIPCallManager {

    public enum CallType {
        VOICE,
        VIDEO,
        DIRECT
    }

    public enum ECCallState {
        ECCALL_PROCEEDING,
        ECCALL_ALERTING,
        ECCALL_ANSWERED,
        ECCALL_FAILED,
        ECCALL_RELEASED
    }

    /** One call event: which call, its new state and, for a failure, the reason code. */
    public static class VoIPCall {
        private final String callId;
        private final CallType callType;
        private final ECCallState callState;
        private final String callee;
        private final String display;
        private final int reason;

        VoIPCall(String callId, CallType callType, ECCallState callState, String callee, String display, int reason) {
            this.callId = callId;
            this.callType = callType;
            this.callState = callState;
            this.callee = callee;
            this.display = display;
            this.reason = reason;
        }

        public String getCallId() {
            return callId;
        }

        public ECCallState getCallState() {
            return callState;
        }

        public String getDisplay() {
            return display;
        }

        public int getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return callId + " " + callState + " " + callee;
        }
    }

    public interface OnVoIPListener {
        void onCallEvents(VoIPCall voipCall);
    }

    private OnVoIPListener listener;
    private final List<VoIPCall> events = new ArrayList<>();
    private final Set<String> activeCalls = new HashSet<>();
    private final List<VoIPCall> calls = new ArrayList<>();
    private int callCount;

    public void setOnVoIPCallListener(OnVoIPListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the new call's id, or null (and reports nothing) when not logged in. A call to an
     * empty number is reported as failed.
     */
    public String makeCall(CallType callType, String number) {
        if (!ECDevice.isLoggedIn()) {
            return null;
        }
        callCount++;
        String callId = "call" + callCount;
        String display = ECDevice.getECVoIPSetupManager().getDisplayNumber();
        if (number == null || number.length() == 0) {
            VoIPCall failed = new VoIPCall(callId, callType, ECCallState.ECCALL_FAILED, number, display,
                    ECError.INVALID_PARAMS);
            calls.add(failed);
            report(failed);
            return callId;
        }
        VoIPCall call = new VoIPCall(callId, callType, ECCallState.ECCALL_PROCEEDING, number, display, 0);
        activeCalls.add(callId);
        calls.add(call);
        report(call);
        report(new VoIPCall(callId, callType, ECCallState.ECCALL_ALERTING, number, display, 0));
        return callId;
    }

    /** The other party picks up a ringing call. */
    public void answer(String callId) {
        VoIPCall call = find(callId);
        if (call != null) {
            report(new VoIPCall(callId, call.callType, ECCallState.ECCALL_ANSWERED, call.callee, call.display, 0));
        }
    }

    public void releaseCall(String callId) {
        VoIPCall call = find(callId);
        if (call != null) {
            activeCalls.remove(callId);
            report(new VoIPCall(callId, call.callType, ECCallState.ECCALL_RELEASED, call.callee, call.display, 0));
        }
    }

    /** The calls made, in order, each as first reported. */
    public List<VoIPCall> getCalls() {
        return Collections.unmodifiableList(calls);
    }

    /** Every event reported, in order. */
    public List<VoIPCall> getEvents() {
        return Collections.unmodifiableList(events);
    }

    private VoIPCall find(String callId) {
        if (!activeCalls.contains(callId)) {
            return null;
        }
        for (VoIPCall call : calls) {
            if (call.callId.equals(callId)) {
                return call;
            }
        }
        return null;
    }

    private void report(final VoIPCall call) {
        events.add(call);
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCallEvents(call);
                }
            }
        });
    }
}
