package com.allanor.kuaidi.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.VideoRatio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(KuaidiTestRunner.class)
public class VoIPCallHelperTest {

    private final List<String> events = new ArrayList<>();

    @After
    public void dropSdkState() {
        ECDevice.unInitial();
    }

    @Test
    public void aCallReportsEachStateAfterLogin() {
        ECDevice.initial(RuntimeEnvironment.getApplication(), new ECDevice.InitListener() {
            @Override
            public void onInitialized() {
                events.add("initialized");
            }

            @Override
            public void onError(Exception exception) {
                events.add("initError");
            }
        });
        ECDeviceManager.getInstance().setmOnCallStateLinstener(new ECDeviceManager.OnCallStateLinstener() {
            @Override
            public void isCallSuccessCode(int code) {
                events.add("login " + code);
            }
        });
        ECDeviceManager.getInstance().loginYTXByNormal("user1");
        idle();

        VoIPCallHelper helper = VoIPCallHelper.create();
        helper.setOnCallEventNotifyListener(new Recorder());
        String callId = helper.makeCall("13800138000", "4001234567");
        idle();
        ECDevice.getECVoIPCallManager().answer(callId);
        idle();
        helper.releaseCall(callId);
        idle();
        helper.makeCall("", "4001234567");
        idle();

        assertEquals(Arrays.asList("initialized", "login 200",
                "proceeding " + callId, "alerting " + callId, "answered " + callId, "released " + callId,
                "failed " + ECError.INVALID_PARAMS), events);
        assertEquals("4001234567", ECDevice.getECVoIPCallManager().getCalls().get(0).getDisplay());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private class Recorder implements VoIPCallHelper.OnCallEventNotifyListener {
        @Override
        public void onCallProceeding(String callId) {
            events.add("proceeding " + callId);
        }

        @Override
        public void onCallAlerting(String callId) {
            events.add("alerting " + callId);
        }

        @Override
        public void onCallAnswered(String callId) {
            events.add("answered " + callId);
        }

        @Override
        public void onCallReleased(String callId) {
            events.add("released " + callId);
        }

        @Override
        public void onMakeCallback(ECError error, String callId, String callerNumber) {
            events.add("callback " + callId);
        }

        @Override
        public void onMakeCallFailed(String callId, int reason) {
            events.add("failed " + reason);
        }

        @Override
        public void onVideoRatioChanged(VideoRatio videoRatio) {
            events.add("ratio");
        }
    }
}
