package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.SharedHelper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** J86, J87, J91-J95: third-party login and binding, and the user's own account page. */
@RunWith(KuaidiTestRunner.class)
public class AccountJobsTest {

    private static final String MOBILE = "13912340002";
    private static final String PWD = "secret1";

    private SharedHelper sh;

    @Before
    public void setUp() {
        TestEnv.start();
        sh = SharedHelper.getInstance();
    }

    @After
    public void tearDown() {
        UMShareAPI.setPlatformUser(SHARE_MEDIA.QQ, null);
        UMShareAPI.setPlatformUser(SHARE_MEDIA.WEIXIN, null);
        TestEnv.stop();
    }

    /** J86: a QQ account already bound logs straight in; WeChat without its client is refused. */
    @Test
    public void boundQqAccountLogsIn() {
        BackendServer.addUser(MOBILE, PWD);
        bind(MOBILE, "qq", "QQ-1");
        UMShareAPI.setPlatformUser(SHARE_MEDIA.QQ, Map.of("openid", "QQ-1", "screen_name", "小明", "profile_image_url", ""));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.other_login_weixin).performClick();
        assertTrue(ShadowToast.showedToast("您还未安装微信客户端"));

        login.findViewById(R.id.other_login_qq).performClick();
        TestEnv.waitFor("login", login::isFinishing);
        assertEquals(BackendServer.userId(MOBILE), sh.getUserId());
        assertTrue(BackendServer.isLive(sh.getSessionId()));
        assertEquals(IndividualCenterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** J86 → J87: an unbound WeChat account binds a new mobile with the SMS code, then is logged in. */
    @Test
    public void newWeixinAccountBindsAMobile() {
        UMShareAPI.setPlatformUser(SHARE_MEDIA.WEIXIN, Map.of("openid", "WX-9", "nickname", "微信用户", "headimgurl", ""));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.other_login_weixin).performClick();
        TestEnv.waitFor("not bound yet", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        IntentForResult toBind = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("weixin", toBind.intent.getStringExtra("type"));

        OtherLoginActivity page = Robolectric.buildActivity(OtherLoginActivity.class, toBind.intent).setup().get();
        assertEquals("微信用户", ((TextView) page.findViewById(R.id.act_other_nick)).getText().toString());
        ((EditText) page.findViewById(R.id.act_other_mobile)).setText(MOBILE);
        page.findViewById(R.id.act_other_checkcode).performClick();
        TestEnv.waitFor("sms code", () -> BackendServer.lastCode(MOBILE) != null);
        String code = BackendServer.lastCode(MOBILE);
        EditText codeField = page.findViewById(R.id.act_other_code);
        codeField.setText((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        page.submit(null);
        TestEnv.waitFor("refusal", () -> ShadowToast.showedToast("验证码错误"));
        codeField.setText(code);
        page.submit(null);
        TestEnv.waitFor("bound", page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        shadowOf(login).receiveResult(toBind.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(BackendServer.userId(MOBILE), sh.getUserId());
        assertEquals("微信用户", sh.getUsernicheng());
    }

    /** J91, J94: bindings and the real-name state; the state is asked again on return from the real-name page. */
    @Test
    public void accountPageShowsBindingsAndRealName() {
        TestEnv.login(MOBILE, PWD);
        bind(MOBILE, "weibo", "WB-3");
        ActivityController<IndividualCenterActivity> controller = openAccount(startMain());
        IndividualCenterActivity page = controller.get();
        TestEnv.waitFor("bindings", () -> "已绑定".equals(text(page, R.id.tv_individualcenter_weibo)));
        assertEquals("未绑定", text(page, R.id.tv_individualcenter_qq));
        assertEquals("未绑定", text(page, R.id.tv_individualcenter_weixin));
        TestEnv.waitFor("real name", () -> "未认证".equals(text(page, R.id.tv_individualcenter_renzhen)));
        assertEquals(MOBILE, text(page, R.id.tv_individualcenter_tel));

        page.findViewById(R.id.act_individual_auth).performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(LoadWebActivity2.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/realname/auth?mobile=" + MOBILE));
        BackendServer.setRealnameStatus(MOBILE, "审核中");
        controller.pause().resume();
        TestEnv.waitFor("new state", () -> "审核中".equals(text(page, R.id.tv_individualcenter_renzhen)));
    }

    /** J92: the new nickname is shown, kept, and given by the server at the next login. */
    @Test
    public void changeNickname() {
        TestEnv.login(MOBILE, PWD);
        IndividualCenterActivity page = openAccount(startMain()).get();
        page.findViewById(R.id.change_nickName_vg).performClick();
        ((EditText) page.findViewById(R.id.et_individualcenter_name)).setText("快递达人");
        page.findViewById(R.id.iv_individualcenter_name).performClick();
        TestEnv.waitFor("nickname", () -> "快递达人".equals(text(page, R.id.tv_individualcenter_name)));
        assertEquals("快递达人", sh.getUsernicheng());

        sh.setUsernicheng("");
        int[] answer = new int[1];
        DataMgr.getInstance(RuntimeEnvironment.getApplication()).getSession(MOBILE, PWD, recorder(answer));
        TestEnv.waitFor("login", () -> answer[0] != 0);
        assertEquals("快递达人", sh.getUsernicheng());
    }

    /** J93: camera → crop → upload; the server serves the new avatar and the menu shows it. */
    @Test
    public void newAvatarFromTheCamera() throws Exception {
        String id = TestEnv.login(MOBILE, PWD);
        SlidingMenuActivity main = startMain();
        ImageView menuAvatar = main.findViewById(R.id.menu_touxiang);
        Drawable before = menuAvatar.getDrawable();
        IndividualCenterActivity page = openAccount(main).get();
        page.touxiang(null);
        IntentForResult choose = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ChooseCameraActivity.class.getName(), choose.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().putExtra("type", "camera"));

        IntentForResult capture = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(photo.getPath()).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            picture(640, Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, null);
        TestEnv.waitFor("crop", () -> "com.android.camera.action.CROP".equals(shadowOf(page).peekNextStartedActivityForResult().intent.getAction()));
        IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(2, crop.requestCode);
        assertEquals(photo.getPath(), crop.intent.getData().getPath());

        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(300, Color.BLUE)));
        TestEnv.waitFor("upload", () -> ShadowToast.showedToast("头像修改成功!"));
        HttpURLConnection served = (HttpURLConnection) new URL("http://upload.example/touxiang/user_" + id + ".jpg").openConnection();
        assertEquals(200, served.getResponseCode());
        served.disconnect();
        TestEnv.waitFor("menu avatar", () -> menuAvatar.getDrawable() != before);
    }

    /** J95: logging out clears the session; the menu shows 点击登录 and nobody is logged in again. */
    @Test
    public void logOut() {
        TestEnv.login(MOBILE, PWD);
        SlidingMenuActivity main = startMain();
        IndividualCenterActivity page = openAccount(main).get();
        page.esc(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_positive).performClick();
        TestEnv.waitFor("logged out", page::isFinishing);
        TestEnv.waitFor("menu", () -> "点击登录".equals(text(main, R.id.menu_user)));
        TestEnv.settle(300);
        assertEquals("", sh.getSessionId());
        assertEquals("", sh.getUserId());
        assertEquals("", BackendServer.pushOf("").get("user_id"));
    }

    private static SlidingMenuActivity startMain() {
        SlidingMenuActivity main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
        TestEnv.settle(200);
        return main;
    }

    /** The menu's user row, logged in: the account page. */
    private static ActivityController<IndividualCenterActivity> openAccount(SlidingMenuActivity main) {
        main.findViewById(R.id.ll_more_user).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(IndividualCenterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(IndividualCenterActivity.class, intent).setup();
    }

    /** Binds the third-party account to the mobile through user/third_bind, as OtherLoginActivity posts it. */
    private static void bind(String mobile, String type, String openid) {
        try {
            DataMgr dm = DataMgr.getInstance(RuntimeEnvironment.getApplication());
            int[] answer = new int[1];
            dm.getNewData(new JSONObject().put("sname", "user/third_bind").put("mobile", mobile), recorder(answer));
            TestEnv.waitFor("code", () -> answer[0] != 0);
            answer[0] = 0;
            JSONObject data = new JSONObject().put("sname", "user/third_bind").put("mobile", mobile).put("type", type)
                    .put("openid", openid).put("nickname", "").put("image", "").put("smscode", BackendServer.lastCode(mobile));
            dm.getNewData(data, recorder(answer));
            TestEnv.waitFor("bind", () -> answer[0] == 20000);
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static Handler recorder(int[] answer) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = msg.what;
            }
        };
    }

    private static Bitmap picture(int size, int color) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
