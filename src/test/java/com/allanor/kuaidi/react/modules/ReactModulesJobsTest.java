/*
 * Calls each React Native native module by module and method name through the
 * ReactInstanceManager, records Promise answers in Answer, and checks what reaches the platform
 * and the services behind the modules. Two Robolectric shadows intercept Umeng analytics and AMap
 * reverse geocoding. The first records every start and event call in a static list that is cleared
 * before each test. The second keeps the latest listener and query, so a test can hand back a
 * geocoding result itself. Modules that need a current activity get one from openMain; tearDown
 * destroys that activity, uninitialises the VoIP SDK and stops TestEnv.
 */
package com.allanor.kuaidi.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.MainActivity;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.util.SharedHelper;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECDevice;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTelephonyManager;

import backend.BackendServer;

/** J145-J153: each React Native module's methods, called by module name as the script calls them. */
@RunWith(KuaidiTestRunner.class)
@Config(shadows = { ReactModulesJobsTest.ShadowMobclickAgent.class, ReactModulesJobsTest.ShadowGeocodeSearch.class },
        instrumentedPackages = { "com.umeng.analytics", "com.amap.api.services.geocoder" })
public class ReactModulesJobsTest {

    /** Keeps what reaches Umeng analytics, whose servers are not reachable here. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Static and shared by every test; setUp clears it, so each test compares only its own
         * calls.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void startWithConfigure(MobclickAgent.UMAnalyticsConfig config) {
            // Records the key and channel from the config, which gives "start YOUR_UMENG_APPKEY
            // official" in the AllowMonitor test.
            calls.add("start " + config.mAppkey + " " + config.mChannelId);
        }

        @Implementation
        protected static void onEvent(Context context, String id, Map<String, String> map) {
            // The id is followed by the map's toString, which gives "tab_click {tab_click=吐槽}".
            calls.add(id + " " + map);
        }
    }

    /** Plays AMap's reverse-geocoding web service, which is not reached here: keeps the app's listener and query. */
    @Implements(GeocodeSearch.class)
    public static class ShadowGeocodeSearch {
        /**
         * Only the latest listener and query are held, so a test answers each request before it
         * issues the next.
         */
        static GeocodeSearch.OnGeocodeSearchListener listener;
        static RegeocodeQuery query;

        @Implementation
        protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener l) {
            listener = l;
        }

        @Implementation
        protected void getFromLocationAsyn(RegeocodeQuery q) {
            // The query is stored and never answered, so the Promise stays pending until the test
            // calls the listener itself.
            query = q;
        }
    }

    /** Records the one answer a native method gives. */
    static class Answer implements Promise {
        Object value;
        String code;
        String message;
        /**
         * Set by resolve and by every reject, so tests can wait on it, or pair it with a null code
         * to mean resolved.
         */
        boolean done;

        @Override
        public void resolve(Object v) {
            value = v;
            done = true;
        }

        @Override
        public void reject(String c, String m) {
            code = c;
            message = m;
            done = true;
        }

        /**
         * Every reject overload funnels into reject(code, message); only a throwable's message is
         * kept.
         */
        @Override
        public void reject(String c, Throwable e) {
            reject(c, e.getMessage());
        }

        @Override
        public void reject(String c, String m, Throwable e) {
            reject(c, m);
        }

        @Override
        public void reject(String m) {
            // Overloads without a code record the code as null.
            reject(null, m);
        }

        @Override
        public void reject(Throwable e) {
            reject(null, e.getMessage());
        }
    }

    // Set only by openMain; tearDown destroys it only when a test opened one.
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        TestEnv.start();
        ShadowMobclickAgent.calls.clear();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        // Uninitialises the VoIP SDK that NetCall sets up, so its state does not carry into the
        // next test.
        ECDevice.unInitial();
        TestEnv.stop();
    }

    // Every test reaches the modules through this manager's invoke, passing the module name, the
    // method name and the arguments.
    private static ReactInstanceManager host() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    /** Opens the React Native root, which becomes the modules' current activity. */
    private MainActivity openMain() {
        // setup takes the activity through create, start and resume before returning it.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    // Arguments alternate key then value, so map("a", "1", "b", "2") gives {a=1, b=2}; an odd
    // count throws ArrayIndexOutOfBoundsException on the last key.
    private static JavaOnlyMap map(String... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The call statuses sent to the script so far. */
    private static List<String> callStatuses() {
        List<String> list = new ArrayList<>();
        // Walks every event emitted through the device event emitter and keeps only the
        // EventCallStatus ones, in emission order, as their data's string form such as
        // "{code=callAlerting, status=waiting}".
        for (DeviceEventManagerModule.Event e : host().getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).getEvents()) {
            if (e.getName().equals("EventCallStatus")) {
                list.add(String.valueOf(e.getData()));
            }
        }
        return list;
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, which is where module callbacks arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J145 */
    @Test
    public void allowMonitorStartsAnalyticsAndRemembersTheChoice() {
        // AllowMonitor takes no arguments and no Promise; its effects are read from the shadow's
        // call list and from the config preferences.
        host().invoke("AllowMonitor", "AllowMonitor");
        assertEquals(Arrays.asList("start YOUR_UMENG_APPKEY official"), ShadowMobclickAgent.calls);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getBoolean("is_click_i_know", false));
    }

    /** J146 */
    @Test
    public void deviceInfoIsAnsweredOnlyWithAnActivity() {
        Answer none = new Answer();
        // No activity has been opened yet, so getDeviceInfo rejects with code 10001.
        host().invoke("CoreDeviceUtils", "getDeviceInfo", none);
        assertEquals("10001", none.code);
        assertEquals("查询设备信息出错", none.message);

        openMain();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        // Without READ_PHONE_STATE, imei comes back as an empty string and the call still
        // resolves.
        phone.setReadPhoneStatePermission(false);
        Answer unread = new Answer();
        host().invoke("CoreDeviceUtils", "getDeviceInfo", unread);
        assertEquals("", ((JavaOnlyMap) unread.value).getString("imei"));
        phone.setReadPhoneStatePermission(true);
        // Both the shadow's flag and the application permission are granted before the full map is
        // read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Answer info = new Answer();
        host().invoke("CoreDeviceUtils", "getDeviceInfo", info);
        JavaOnlyMap map = (JavaOnlyMap) info.value;
        assertEquals("android", map.getString("platform"));
        assertEquals("1.0", map.getString("appVersion"));
        assertEquals("official", map.getString("channel"));
        // appVersionCode is stored as an int; imei only has to be present.
        assertEquals(1, map.getInt("appVersionCode"));
        assertTrue(map.hasKey("imei"));
    }

    /** J147 */
    @Test
    public void feedbackOpensWithTheUsersDetailsAndCountsUnread() {
        openMain();
        // Reading the count first makes the check independent of any opens made earlier.
        int opened = FeedbackAPI.getOpenCount();
        host().invoke("FeedBackModule", "goToFeedBack", map("userName", "13812345678",
                "userImgUrl", "http://img.example/u.png", "serverImgUrl", ""));
        assertEquals(opened + 1, FeedbackAPI.getOpenCount());
        assertEquals("13812345678", FeedbackAPI.getCustomContact());
        assertEquals("http://img.example/u.png", FeedbackAPI.getUICustomInfo().get("avatar"));
        // serverImgUrl is empty here, and toAvatar holds FeedBackModule.URL_feedback_toAvatar.
        assertEquals(FeedBackModule.URL_feedback_toAvatar, FeedbackAPI.getUICustomInfo().get("toAvatar"));

        Answer unread = new Answer();
        host().invoke("FeedBackModule", "getFeedbackUnreadCount", unread);
        // The unread count is resolved as a string.
        assertEquals("0", unread.value);
    }

    /** J148: no saved position is refused; a saved one is reverse-geocoded (AMap's answer handed to the app's listener). */
    @Test
    public void locationNeedsASavedPosition() {
        Answer none = new Answer();
        // The map argument stays empty in every call: the position comes from SharedHelper, and
        // with none saved the call rejects with code 1.
        host().invoke("LocationUtils", "getLocationInfo", map(), none);
        assertEquals("1", none.code);
        assertTrue(none.message.startsWith("无法定位"));

        SharedHelper.getInstance().setLat("31.1952");
        SharedHelper.getInstance().setLng("121.4372");
        Answer located = new Answer();
        host().invoke("LocationUtils", "getLocationInfo", map(), located);
        // The shadow caught the query without sending it, so its point shows that the saved
        // latitude was used.
        assertEquals(31.1952, ShadowGeocodeSearch.query.getPoint().getLatitude(), 1e-9);
        RegeocodeAddress address = new RegeocodeAddress();
        address.setProvince("上海市");
        address.setCity("上海市");
        address.setDistrict("徐汇区");
        address.setFormatAddress("上海市徐汇区漕溪北路88号");
        // Hands the listener a filled address with result code 1000; the module then resolves a
        // JSON string built from the address parts and the saved coordinates.
        ShadowGeocodeSearch.listener.onRegeocodeSearched(new RegeocodeResult(ShadowGeocodeSearch.query, address), 1000);
        JSONObject where = JSON.parseObject((String) located.value);
        // The expected address field is the formatted address with 上海市 and 徐汇区 taken off its
        // front; the coordinates come back as the saved strings.
        assertEquals("上海市 上海市 徐汇区 漕溪北路88号 31.1952 121.4372", where.getString("province") + " " + where.getString("city")
                + " " + where.getString("area") + " " + where.getString("address") + " " + where.getString("latitude")
                + " " + where.getString("longitude"));

        Answer unknown = new Answer();
        host().invoke("LocationUtils", "getLocationInfo", map(), unknown);
        // A null result with code 1804 must reject with code 1.
        ShadowGeocodeSearch.listener.onRegeocodeSearched(null, 1804);
        assertEquals("1", unknown.code);
    }

    /** J149 */
    @Test
    public void netCallReportsEachCallStatus() {
        openMain();
        // Arguments are the user, the phone number and the display number; after idling, the
        // script has received proceeding and then alerting.
        host().invoke("NetCall", "initNetCall", "user1", "13800138000", "4001234567");
        idle();
        assertEquals(Arrays.asList("{code=callProceeding, status=willCall}", "{code=callAlerting, status=waiting}"),
                callStatuses());
        // The placed call carries the third argument as its display number.
        String callId = ECDevice.getECVoIPCallManager().getCalls().get(0).getCallId();
        assertEquals("4001234567", ECDevice.getECVoIPCallManager().getCalls().get(0).getDisplay());

        host().invoke("NetCall", "enableLoudsSpeaker", true);
        host().invoke("NetCall", "setMute", true);
        assertTrue(ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus());
        assertTrue(ECDevice.getECVoIPSetupManager().getMuteStatus());
        // Answering through the SDK directly plays the callee's side.
        ECDevice.getECVoIPCallManager().answer(callId);
        idle();
        host().invoke("NetCall", "hangUp");
        idle();
        assertEquals(Arrays.asList("{code=callAnswered, status=calling}", "{code=hangUped, status=hangUped}"),
                callStatuses().subList(2, 4));
        assertTrue(!ECDevice.isLoggedIn());

        // An empty phone number makes the call fail, which is sent as the fifth status with status
        // error.
        host().invoke("NetCall", "initNetCall", "user1", "", "4001234567");
        idle();
        assertEquals("{code=呼叫失败..., status=error}", callStatuses().get(4));
    }

    /** J150 */
    @Test
    public void permissionsAreRequestedOfTheCurrentActivity() {
        Answer none = new Answer();
        // With no current activity, requestAll rejects with an empty message.
        host().invoke("RNPermissionUtil", "requestAll", none);
        assertEquals("", none.message);

        MainActivity activity = openMain();
        Answer all = new Answer();
        host().invoke("RNPermissionUtil", "requestAll", all);
        // With an activity, requestAll resolves and asks under PERMISSION_CODE_ALL.
        assertTrue(all.done && all.code == null);
        assertEquals(RNPermissionUtil.PERMISSION_CODE_ALL, shadowOf(activity).getLastRequestedPermission().requestCode);

        Answer one = new Answer();
        // request asks for just the permission named in the map.
        host().invoke("RNPermissionUtil", "request", map("permission", Manifest.permission.RECORD_AUDIO), one);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        host().invoke("RNPermissionUtil", "requestCamera");
        assertEquals(RNPermissionUtil.PERMISSION_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // After CAMERA is granted, the last recorded request is still expected to carry
        // RECORD_AUDIO under PERMISSION_CODE.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** J151 */
    @Test
    public void anUpdateIsDownloadedCheckedAndInstalled() throws Exception {
        // A fixed seed gives the same 50000-byte package on every run.
        byte[] apk = new byte[50000];
        new java.util.Random(3).nextBytes(apk);
        String url = "http://download.example/kuaidi-1.1.apk";
        BackendServer.offerDownload(url, apk);
        // %032x left-pads the unsigned digest to 32 hex digits, because BigInteger drops leading
        // zeros.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));

        Answer wrong = new Answer();
        host().invoke("UpdateAppUtils", "downloadWithInstall", map("url", url, "apkMD5", "0" + md5.substring(1)), wrong);
        TestEnv.waitFor("the failed download", () -> wrong.done);
        assertEquals("更新失败！", wrong.message);
        // The rejected download leaves no installer started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Answer ok = new Answer();
        host().invoke("UpdateAppUtils", "downloadWithInstall", map("url", url, "apkMD5", md5), ok);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification uses url.hashCode() as its id; it shows while downloading and
        // is gone once done.
        assertEquals("新版本下载中...", shadowOf(shadowOf(nm).getNotification(url.hashCode())).getContentTitle());
        TestEnv.waitFor("the download", () -> ok.done);
        assertEquals("下载成功！", ok.value);
        assertNull(shadowOf(nm).getNotification(url.hashCode()));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Success starts an activity for the file with the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** J152 */
    @Test
    public void speechIsRecognisedIntoTheAnswer() {
        Answer heard = new Answer();
        // Idling lets the recogniser start before any results are triggered.
        host().invoke("VoiceReconizerModule", "startDistinguish", heard);
        idle();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList(" 中通快递 ")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        // The recognised text is resolved with its surrounding spaces trimmed.
        assertEquals("中通快递", heard.value);

        Answer retry = new Answer();
        host().invoke("VoiceReconizerModule", "retryDistinguish", retry);
        idle();
        // ERROR_NETWORK is answered with this reject message.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals("网络不给力，请重试", retry.message);

        host().invoke("VoiceReconizerModule", "stopDistinguish");
        idle();
        // stopDistinguish destroys the latest recogniser.
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
    }

    /** J153 */
    @Test
    public void analyticsEventsReachUmeng() {
        Answer answer = new Answer();
        // The label becomes the value under an "analytic" key in the event map, and name becomes
        // the event id.
        host().invoke("AnalyticsUtils", "analyticsWithOptions", map("label", "查件", "name", "find_express"), answer);
        assertTrue(answer.done && answer.code == null);
        // uMAnalyTics takes no Promise; id serves as both the event id and the map key for name.
        host().invoke("UMAnalyTicsUtils", "uMAnalyTics", map("id", "tab_click", "name", "吐槽"));
        assertEquals(Arrays.asList("find_express {analytic=查件}", "tab_click {tab_click=吐槽}"), ShadowMobclickAgent.calls);
    }
}
