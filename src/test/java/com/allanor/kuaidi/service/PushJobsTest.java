/*
 * Robolectric tests that drive MainActivity through controllers built by open(), which records
 * each one so tearDown can pause, stop and destroy it before TestEnv.stop. Push traffic is
 * injected through PushManager's deliverMessage and deliverClientId. The main looper is advanced
 * by hand so that delayed callbacks fire at known times. events() reads what the current React
 * context's device event emitter has recorded as "name data" strings, which tests compare whole.
 * launchOptions() digs the ReactRootView out of the content view to read the "launchOptions"
 * property handed to JS.
 */
package com.allanor.kuaidi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.MainActivity;
import com.allanor.kuaidi.TestEnv;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.igexin.sdk.PushManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J141-J144: the React Native root activity, Getui push messages and the WeChat registration. */
@RunWith(KuaidiTestRunner.class)
public class PushJobsTest {

    /**
     * Every controller that open builds is kept here; without it, the activities a test opens
     * would never be paused, stopped or destroyed.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test gets a fresh TestEnv, and tearDown stops it only after the recorded activities
        // are taken down.
        TestEnv.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> c : opened) {
            // setup() left each activity resumed, so the lifecycle is unwound in order: pause,
            // then stop, then destroy.
            c.pause().stop().destroy();
        }
        TestEnv.stop();
    }

    private ActivityController<MainActivity> open(Intent intent) {
        // setup() runs create, start and resume and makes the activity visible, so onCreate's
        // work, such as the push setup and the permission request, is done when open returns.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        opened.add(c);
        return c;
    }

    /** The events sent to JS so far, as "name data". */
    private static List<String> events() {
        List<String> names = new ArrayList<>();
        // The emitter is reached from the application's ReactInstanceManager through its current
        // React context; a React context must therefore exist when this is called.
        for (DeviceEventManagerModule.Event e : ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).getEvents()) {
            // An event without data renders its data as {}, which is why expected strings look
            // like "componentWillComeBackFromNative {}".
            names.add(e.getName() + " " + e.getData());
        }
        return names;
    }

    private static String launchOptions(MainActivity activity) {
        // The content frame's first child is a ViewGroup whose own first child is the
        // ReactRootView; a change to that nesting breaks this lookup.
        ViewGroup fit = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((ReactRootView) fit.getChildAt(0)).getAppProperties().getString("launchOptions");
    }

    /** J141 */
    @Test
    public void mainActivityLoadsKernelStartsPushAndReportsLeavingAndComingBack() {
        ActivityController<MainActivity> c = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // A plain launch intent with no push extra yields empty JSON launch options.
        assertEquals("{}", launchOptions(c.get()));
        assertEquals(MyPushIntentService.class, PushManager.getInstance().getIntentServiceClass());
        assertEquals(MyPushService.class, PushManager.getInstance().getServiceClass());
        // The activity asks for permissions at start, and the request carries code 1119, the same
        // code the refusal test answers with.
        assertEquals(1119, shadowOf(c.get()).getLastRequestedPermission().requestCode);

        // Timing trace: the come-back event is present after 700 ms. After pause, 699 ms still
        // shows one event, and one more millisecond adds the go-to-native event, so it fires
        // exactly 700 ms after pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("[componentWillComeBackFromNative {}]", events().toString());
        c.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(699));
        assertEquals(1, events().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("componentWillGoToNative {}", events().get(1));
    }

    /** J141: a permission the user refuses is not asked again by the next start. */
    @Test
    public void aRefusedPermissionIsNotAskedAgainAtOnce() {
        MainActivity first = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        // The full list asked on the first start is kept so the second start can be compared by
        // count.
        String[] asked = shadowOf(first).getLastRequestedPermission().requestedPermissions;
        // The -1 result is PackageManager.PERMISSION_DENIED, given for CAMERA only.
        first.onRequestPermissionsResult(1119, new String[] {Manifest.permission.CAMERA}, new int[] {-1});
        MainActivity second = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        List<String> again = Arrays.asList(shadowOf(second).getLastRequestedPermission().requestedPermissions);
        // Exactly one permission fewer is asked and CAMERA is the missing one, so only the refused
        // permission is dropped.
        assertEquals(asked.length - 1, again.size());
        assertFalse(again.contains(Manifest.permission.CAMERA));
    }

    /** J142 */
    @Test
    public void aPushMessageIsNotifiedAndOpensMainActivityWithIt() throws Exception {
        ActivityController<MainActivity> running = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The payload arrives as the UTF-8 bytes of a JSON object with a title and a description,
        // along with an app id and a client id.
        PushManager.getInstance().deliverMessage("app1", "cid-1",
                "{\"title\":\"快件已签收\",\"description\":\"您的快件已签收\"}".getBytes(StandardCharsets.UTF_8));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, titled with the payload's title.
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("快件已签收", shadowOf(shown.get(0)).getContentTitle().toString());
        // The saved intent of the notification's PendingIntent targets MainActivity. Its
        // "pushMessage" extra wraps the payload as data.message, next to data.clientId, under
        // action "message".
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        JSONObject message = new JSONObject(tap.getStringExtra("pushMessage"));
        assertEquals("message", message.getString("action"));
        assertEquals("cid-1", message.getJSONObject("data").getString("clientId"));
        assertEquals("您的快件已签收", message.getJSONObject("data").getJSONObject("message").getString("description"));

        // A fresh MainActivity started with the tap intent passes the same JSON to JS in its
        // launch options, under action "pushMessage".
        JSONObject options = new JSONObject(launchOptions(open(tap).get()));
        assertEquals("pushMessage", options.getString("action"));
        assertEquals(tap.getStringExtra("pushMessage"), options.getString("pushMessage"));

        // An activity that is already running gets the tap through onNewIntent and emits
        // onPushServiceEvent with that JSON instead.
        running.newIntent(tap);
        assertTrue(events().contains("onPushServiceEvent " + tap.getStringExtra("pushMessage")));
    }

    /** J143 */
    @Test
    public void theClientIdReachesJsWhileMainActivityIsOpen() {
        open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The client id is delivered while an activity is open and reaches JS as a "clientId"
        // action event.
        PushManager.getInstance().deliverClientId("cid-42");
        assertTrue(events().contains("onPushServiceEvent {\"action\":\"clientId\",\"data\":\"cid-42\"}"));
    }

    /** J144 */
    @Test
    public void weChatsRefreshBroadcastRegistersTheApp() {
        // Counting first keeps the check independent of ids registered earlier; the new id is
        // expected at index before.
        int before = WXAPIFactory.getRegisteredAppIds().size();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // The broadcast's receiver runs on the main looper, so it has to be idled before the
        // registration shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, WXAPIFactory.getRegisteredAppIds().size());
        assertEquals("YOUR_WX_APP_ID", WXAPIFactory.getRegisteredAppIds().get(before));
    }
}
