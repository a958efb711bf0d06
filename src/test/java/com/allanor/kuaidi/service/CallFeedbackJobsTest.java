/*
 * Checks that call feedback is asked for only after a call placed from
 * CollectCourierDetailActivity. A call the device dials on its own brings up no feedback dialog,
 * while one that follows a tap on the page's call button does. Choosing a preset reply then posts
 * it to usercall.feedback.add. The call helper plays the device side: it broadcasts the outgoing
 * call to the courier's number, then moves the telephony state from off-hook to idle.
 */
package com.allanor.kuaidi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.activity.CollectCourierDetailActivity;
import com.allanor.kuaidi.view.MyPhoneCallBackDialog;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * J140: after a call the app itself placed (CollectCourierDetailActivity's 打电话), MyReceiver's
 * phone-state listener asks how it went and posts the answer. The test plays the device: the
 * outgoing-call broadcast and the call states.
 */
@RunWith(KuaidiTestRunner.class)
public class CallFeedbackJobsTest {

    /**
     * The same number is the page's phone extra and the dialled number, so the posted cm_phone can
     * be checked against it.
     */
    private static final String COURIER = "13761000001";

    @Before
    public void setUp() {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    @Test
    public void feedbackAfterTheAppsOwnCall() {
        // login returns the user id, which is compared with the posted user_id.
        String uid = TestEnv.login("13900001111", "secret1");
        CollectCourierDetailActivity page = Robolectric.buildActivity(CollectCourierDetailActivity.class,
                new Intent().putExtra("phone", COURIER).putExtra("collected", "")).setup().get();

        call();
        // This call was not started from the page, so no feedback dialog may appear.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyPhoneCallBackDialog);

        TestEnv.tap(page, "打电话");
        // This call follows the tap, so the dialog must be showing once the call has gone back to
        // idle.
        call();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MyPhoneCallBackDialog && dialog.isShowing());
        assertEquals("电话反馈", ((TextView) dialog.findViewById(R.id.window_view_title)).getText().toString());
        // Submitting with nothing chosen is refused with the empty-content toast.
        dialog.findViewById(R.id.window_btn).performClick();
        assertTrue(ShadowToast.showedToast("反馈内容不能为空"));
        ((ListView) dialog.findViewById(R.id.window_listview)).performItemClick(null, 0, 0);
        // Clicking the first list item submits it and closes the dialog.
        assertFalse(dialog.isShowing());

        // Polls the backend until exactly one report has arrived.
        TestEnv.waitFor("feedback", () -> BackendServer.reports("usercall.feedback.add").size() == 1);
        List<Map<String, Object>> posted = BackendServer.reports("usercall.feedback.add");
        assertEquals("已和快递员说好上门取件 " + COURIER + " " + uid, posted.get(0).get("content") + " "
                + posted.get(0).get("cm_phone") + " " + posted.get(0).get("user_id"));
        // The backend answered the post with code 0.
        assertEquals(Integer.valueOf(0), BackendServer.lastAnswer("usercall.feedback.add"));
    }

    /** The device dials: its outgoing-call broadcast, then the call is answered and hung up. */
    private static void call() {
        Application app = RuntimeEnvironment.getApplication();
        // Idling after the broadcast delivers it to the receiver before the call states change.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, COURIER));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Off-hook then idle makes one completed call.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
    }
}
