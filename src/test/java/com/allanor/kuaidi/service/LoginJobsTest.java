/*
 * Runs the account flows against the BackendServer that TestEnv starts before each test:
 * registering, resetting a password, signing in from LoginActivity or LoginDialog, and recovering
 * an expired session. register drives RegisterMobileActivity with the code the backend recorded
 * for the number, and signIn calls DataMgr.getSession directly. recorder turns Handler messages
 * into a list of message codes that the tests wait on. setUp blanks the saved user name, password,
 * session and user id, so an empty session id later means this test stored none.
 */
package com.allanor.kuaidi.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.IndividualCenterActivity;
import com.allanor.kuaidi.activity.LoginActivity;
import com.allanor.kuaidi.activity.RegisterMobileActivity;
import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.view.LoginDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** J85, J88, J89, J90, J154/J156, J165, J167: accounts and sessions against the stand-in backend. */
@RunWith(KuaidiTestRunner.class)
public class LoginJobsTest {

    /**
     * Registered by most tests and compared with the saved user name after login.
     */
    private static final String MOBILE = "13812345678";
    private static final String PWD = "secret1";

    private SharedHelper sh;

    @Before
    public void startBackend() {
        TestEnv.start();
        sh = SharedHelper.getInstance();
        sh.setUserName("");
        sh.setUserpwd("");
        sh.setSessionId("");
        sh.setUserId("");
    }

    @After
    public void stopBackend() {
        TestEnv.stop();
    }

    /** J88 */
    @Test
    public void registerWithTheSmsCode() {
        RegisterMobileActivity page = register(MOBILE, PWD, null);
        assertTrue(ShadowToast.showedToast("恭喜你,注册成功"));
        assertTrue(page.isFinishing());
        assertNotNull(BackendServer.userId(MOBILE));
        // A fresh sign-in getting a session shows that the new account accepts its password.
        assertEquals(DataMgr.SESSION_SECCESS, signIn(MOBILE, PWD));
    }

    /** J89 */
    @Test
    public void resetThePasswordThenOnlyTheNewOneLogsIn() {
        register(MOBILE, PWD, null);
        // A second pass with the forget extra resets the password of the same number.
        RegisterMobileActivity page = register(MOBILE, "newpass1", "forget");
        assertTrue(ShadowToast.showedToast("恭喜你,密码重置成功..."));
        assertTrue(page.isFinishing());
        // The old password now answers SESSIONLOSE.
        assertEquals(DataMgr.SESSIONLOSE, signIn(MOBILE, PWD));
        assertEquals(DataMgr.SESSION_SECCESS, signIn(MOBILE, "newpass1"));
    }

    /** J85 then J158 (the avatar saved and shown in the menu) and J167 */
    @Test
    public void logInOnLoginActivityThenPushIsRegistered() throws IOException {
        register(MOBILE, PWD, null);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 60 by 40 JPEG becomes the avatar, so a width of 60 identifies it in the menu
        // later.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        BackendServer.setAvatar(BackendServer.userId(MOBILE), jpeg.toByteArray());
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.et_login_name)).setText("138 1234 5678");
        ((EditText) page.findViewById(R.id.et_login_pwd)).setText(PWD);
        page.login(null);
        // A successful login finishes the page, which waitFor polls for.
        TestEnv.waitFor("login", page::isFinishing);

        // The name was typed with spaces, yet it is saved as the bare number.
        assertEquals(MOBILE, sh.getUserName());
        assertEquals(BackendServer.userId(MOBILE), sh.getUserId());
        assertTrue(BackendServer.isLive(sh.getSessionId()));
        // Success opens IndividualCenterActivity next.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(IndividualCenterActivity.class.getName(), next.getComponent().getClassName());

        File saved = new File(Environment.getExternalStorageDirectory(), "allanor/touxiang/user_" + sh.getUserId() + ".jpg");
        // Waits until the file reaches the JPEG's full size before comparing its bytes.
        TestEnv.waitFor("avatar saved", () -> saved.length() == jpeg.size());
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(saved.toPath()));
        ImageView avatar = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get().findViewById(R.id.menu_touxiang);
        // A fresh SlidingMenuActivity shows that file, so its bitmap is 60 pixels wide.
        assertEquals(60, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        // Push registration follows the login with no further call from the test.
        TestEnv.waitFor("push registration", () -> BackendServer.pushOf(sh.getUserId()) != null);
        Map<String, Object> push = BackendServer.pushOf(sh.getUserId());
        assertEquals("android", push.get("device_type"));
        assertEquals("weikuaidi", push.get("user_type"));
    }

    /** J85 empty-field check */
    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        page.login(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("对不起,帐号密码不能为空,请重新输入!"));
        assertFalse(page.isFinishing());
    }

    /** J85 with a wrong password: the server's message is shown, nobody is logged in. */
    @Test
    public void wrongPasswordShowsTheServersMessage() {
        register(MOBILE, PWD, null);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.et_login_name)).setText(MOBILE);
        ((EditText) page.findViewById(R.id.et_login_pwd)).setText("wrong12");
        page.login(null);
        // The refusal text is the server's message.
        TestEnv.waitFor("refusal", () -> ShadowToast.showedToast("用户名或密码错误"));
        assertFalse(page.isFinishing());
        assertEquals("", sh.getSessionId());
    }

    /** J85 without network: the connection failure's text is shown. */
    @Test
    public void noNetworkOnLoginActivity() throws IOException {
        // With the backend stopped and the HTTP proxy pointed at a port that was just closed, the
        // client's connection failure text is toasted as it is.
        BackendServer.stop();
        pointProxyAtAClosedPort();
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.et_login_name)).setText(MOBILE);
        ((EditText) page.findViewById(R.id.et_login_pwd)).setText(PWD);
        page.login(null);
        TestEnv.waitFor("failure toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is also the assertion's failure message, so a mismatch shows what was
        // shown instead.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Failed to connect to"));
        assertFalse(page.isFinishing());
    }

    /** J90 then J167 */
    @Test
    public void logInOnLoginDialog() {
        register(MOBILE, PWD, null);
        List<Integer> answers = new ArrayList<>();
        // Every message the dialog sends to its handler is collected in answers.
        Dialog dialog = showLoginDialog(answers);
        ((EditText) dialog.findViewById(R.id.et_login_Account)).setText(MOBILE);
        ((EditText) dialog.findViewById(R.id.et_login_Password)).setText(PWD);
        // negativeButton submits the login in this dialog.
        dialog.findViewById(R.id.negativeButton).performClick();
        TestEnv.waitFor("login", () -> answers.contains(LoginDialog.LOGIN_UPDATA));

        // With LOGIN_UPDATA the dialog has closed and the session has been stored.
        assertFalse(dialog.isShowing());
        assertEquals(BackendServer.userId(MOBILE), sh.getUserId());
        assertTrue(BackendServer.isLive(sh.getSessionId()));
        TestEnv.waitFor("push registration", () -> BackendServer.pushOf(sh.getUserId()) != null);
    }

    /** J90 with a wrong password: the caller is told LOGIN_FAIL. */
    @Test
    public void wrongPasswordOnLoginDialog() {
        register(MOBILE, PWD, null);
        List<Integer> answers = new ArrayList<>();
        Dialog dialog = showLoginDialog(answers);
        ((EditText) dialog.findViewById(R.id.et_login_Account)).setText(MOBILE);
        ((EditText) dialog.findViewById(R.id.et_login_Password)).setText("wrong12");
        dialog.findViewById(R.id.negativeButton).performClick();
        TestEnv.waitFor("refusal", () -> answers.contains(LoginDialog.LOGIN_FAIL));
        // A refused login keeps the dialog open.
        assertTrue(dialog.isShowing());
        assertEquals("", sh.getSessionId());
    }

    /** J90 without network: the dialog's own check answers before any request. */
    @Test
    public void noNetworkOnLoginDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the dialog's own check fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        List<Integer> answers = new ArrayList<>();
        Dialog dialog = showLoginDialog(answers);
        ((EditText) dialog.findViewById(R.id.et_login_Account)).setText(MOBILE);
        ((EditText) dialog.findViewById(R.id.et_login_Password)).setText(PWD);
        dialog.findViewById(R.id.negativeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("哎呀！您的网络可能有问题，检查一下网络连接吧！"));
        // No answer recorded for user/signin shows that no request was sent.
        assertNull(BackendServer.lastAnswer("user/signin"));
    }

    /** J154/J156: a 401 from the sname gateway logs in again with the saved account; the resent call passes. */
    @Test
    public void expiredSessionOnTheSnameGatewayLogsInAgain() {
        register(MOBILE, PWD, null);
        assertEquals(DataMgr.SESSION_SECCESS, signIn(MOBILE, PWD));
        String old = sh.getSessionId();
        // Expires every session the backend holds, so the next call gets 401.
        BackendServer.expireSessions();

        List<Integer> answers = new ArrayList<>();
        Handler handler = recorder(answers);
        DataMgr dm = DataMgr.getInstance(RuntimeEnvironment.getApplication());
        // wherePackage calls record/coordinates; the 401 leads to a sign-in with the saved
        // account, and the handler then receives SESSION_SECCESS.
        dm.wherePackage(handler);
        TestEnv.waitFor("re-login", () -> answers.contains(DataMgr.SESSION_SECCESS));
        assertEquals(Integer.valueOf(401), BackendServer.lastAnswer("record/coordinates"));
        assertNotEquals(old, sh.getSessionId());
        assertTrue(BackendServer.isLive(sh.getSessionId()));

        // The same call with the new session gets past 401 and adds a second answer.
        dm.wherePackage(handler);
        TestEnv.waitFor("second answer", () -> answers.size() == 2);
        assertNotEquals(Integer.valueOf(401), BackendServer.lastAnswer("record/coordinates"));
    }

    /** J165: a 1010 from the API logs in again through api.login; the next call goes through. */
    @Test
    public void expiredSessionOnTheApiLogsInAgain() {
        register(MOBILE, PWD, null);
        List<Integer> answers = new ArrayList<>();
        // DataMgr1's own login is awaited before the sessions are expired.
        DataMgr1.getInstance().getSession("LoginJobsTest", MOBILE, PWD, recorder(answers));
        TestEnv.waitFor("login", () -> answers.contains(DataMgr.SESSION_SECCESS));
        String old = sh.getSessionId();
        BackendServer.expireSessions();

        List<Object> pushed = new ArrayList<>();
        // The 1010 answer leads to a fresh login and neither callback runs, so pushed stays empty.
        DataMgr1.getInstance().push("LoginJobsTest", pushed::add, () -> fail("no error callback on 1010"));
        TestEnv.waitFor("re-login", () -> !old.equals(sh.getSessionId()) && BackendServer.isLive(sh.getSessionId()));
        assertTrue(pushed.isEmpty());

        // After the re-login the same push succeeds exactly once.
        DataMgr1.getInstance().push("LoginJobsTest", pushed::add, () -> fail("push failed"));
        TestEnv.waitFor("push", () -> pushed.size() == 1);
        assertEquals(Integer.valueOf(0), BackendServer.lastAnswer("push/register"));
        assertNotNull(BackendServer.pushOf(sh.getUserId()));
    }

    /** Registers (or, with forget, resets) through RegisterMobileActivity with the code the server sent. */
    private RegisterMobileActivity register(String mobile, String pwd, String forget) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterMobileActivity.class);
        if (forget != null) {
            intent.putExtra("forget", forget);
        }
        RegisterMobileActivity page = Robolectric.buildActivity(RegisterMobileActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.et_register_mobile)).setText(mobile);
        // Asking for a code makes the backend record one for the number, and waitFor polls until
        // it has.
        page.findViewById(R.id.btn_get_checkcode).performClick();
        TestEnv.waitFor("verify code", () -> BackendServer.lastCode(mobile) != null);
        TestEnv.settle(500);
        ((EditText) page.findViewById(R.id.et_regist_check_code)).setText(BackendServer.lastCode(mobile));
        ((EditText) page.findViewById(R.id.et_register_pwd)).setText(pwd);
        ((EditText) page.findViewById(R.id.et_register_pwd2)).setText(pwd);
        // The page finishes only on success; callers check which success toast was shown.
        page.submit(null);
        TestEnv.waitFor("register answer", page::isFinishing);
        return page;
    }

    /** DataMgr.getSession (sn user/signin): SESSION_SECCESS or SESSIONLOSE. */
    private int signIn(String user, String pwd) {
        List<Integer> answers = new ArrayList<>();
        DataMgr.getInstance(RuntimeEnvironment.getApplication()).getSession(user, pwd, recorder(answers));
        TestEnv.waitFor("sign-in answer", () -> !answers.isEmpty());
        // Only the first message is returned.
        return answers.get(0);
    }

    private Dialog showLoginDialog(List<Integer> answers) {
        // A plain Activity is enough as the dialog's host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginDialog(host, recorder(answers)).show();
        return ShadowDialog.getLatestDialog();
    }

    private static Handler recorder(final List<Integer> answers) {
        // Messages are handled on the main looper, so answers grows only as that looper runs.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what);
            }
        };
    }

    private static void pointProxyAtAClosedPort() throws IOException {
        int port;
        // Port 0 lets the system pick a free loopback port, and closing the socket at once leaves
        // nothing listening there.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        // Sends the HTTP client through the closed port as its proxy, so connecting fails even
        // though the backend address is unchanged.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }
}
