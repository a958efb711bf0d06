/*
 * Exercises the settings, feedback, about and information screens from the main screen's left menu
 * against the test backend. menu() builds a fresh main screen, taps an entry and returns the
 * intent it started. open() checks that the intent targets the expected screen and then builds it
 * through setup. Because menu() sets the main field, a test that later builds an intent from main
 * must call menu() first. Push settings are checked by destroying the settings screen and then
 * reading what the backend received.
 */
package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.util.SharedHelper;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** J100-J105: settings, feedback, about and information, from the main screen's menu. */
@RunWith(KuaidiTestRunner.class)
public class SettingsJobsTest {

    /**
     * Set by each menu() call and used as the context of intents built afterwards.
     */
    private SlidingMenuActivity main;

    @Before
    public void setUp() {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /** Taps a left-menu entry on the main screen and returns the intent it started. */
    private Intent menu(int id) {
        // Each call builds a new main screen and replaces main.
        main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // A wrong target fails here, before anything is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** J100 */
    @Test
    public void pushSwitchesAreSentOnLeaving() {
        String userId = TestEnv.login("13812345678", "secret1");
        ActivityController<SetActivity> set = open(SetActivity.class, menu(R.id.menu_set));
        ImageView info = (ImageView) set.get().findViewById(R.id.iv_more_pushinformation);
        ((View) info.getParent()).performClick();
        assertEquals("close", SharedHelper.getInstance().getIspushinformation());
        assertEquals(R.mipmap.icon_push_close, shadowOf(info.getDrawable()).getCreatedFromResId());
        // Nothing is sent while the screen is open; push/register is expected only after the
        // screen is paused, stopped and destroyed.
        set.pause().stop().destroy();

        TestEnv.waitFor("push/register", () -> BackendServer.pushOf(userId) != null);
        Map<String, Object> push = BackendServer.pushOf(userId);
        // push_zixun "0" matches the closed switch, while is_open stays "1".
        assertEquals("0", push.get("push_zixun"));
        assertEquals("1", push.get("is_open"));

        // Reopened, the screen reads the stored setting back and shows the closed icon.
        SetActivity again = open(SetActivity.class, new Intent(main, SetActivity.class)).get();
        assertEquals(R.mipmap.icon_push_close, shadowOf(((ImageView) again
                .findViewById(R.id.iv_more_pushinformation)).getDrawable()).getCreatedFromResId());
    }

    /** J100: nothing is sent when no switch was tapped. */
    @Test
    public void leavingUnchangedSendsNothing() {
        String userId = TestEnv.login("13812345678", "secret1");
        open(SetActivity.class, menu(R.id.menu_set)).pause().stop().destroy();
        // After leaving with no switch tapped and 500 ms of settling, the backend still has no
        // push record for the user.
        TestEnv.settle(500);
        assertNull(BackendServer.pushOf(userId));
    }

    /** J101 */
    @Test
    public void feedbackOpensFromTheMenuAndFromSettings() {
        // menu() must run first here because the settings intent below is built from main.
        assertEquals(ConversationActivity.class.getName(), menu(R.id.menu_fankui).getComponent().getClassName());
        SetActivity set = open(SetActivity.class, new Intent(main, SetActivity.class)).get();
        // Settings reaches feedback through its row labelled 意见反馈.
        TestEnv.tap(set, "意见反馈");
        open(ConversationActivity.class, shadowOf(set).getNextStartedActivity());
    }

    /** J102, J103, J104: each row of 关于我们 tapped. */
    @Test
    public void aboutShowsTheVersionPagesUpdateInviteAndAccount() {
        SetActivity set = open(SetActivity.class, menu(R.id.menu_set)).get();
        set.findViewById(R.id.about).performClick();
        AboutUsActivity about = open(AboutUsActivity.class, shadowOf(set).getNextStartedActivity()).get();
        // The version 1.0 shown here is the same v=1.0 that the feature page URL ends with.
        assertEquals("微快递 1.0", ((TextView) about.findViewById(R.id.about_versionName)).getText().toString());

        TestEnv.tap(about, "功能介绍");
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(LoadWebActivity2.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/help/c_android?v=1.0"));
        assertEquals("官方微博 http://m.weibo.example/allanor", site(about, "官方微博"));
        assertEquals("下载快递员客户端 http://ckd.example/1", site(about, "下载快递员客户端"));

        TestEnv.tap(about, "版本更新");
        // The update check shows the already-latest toast after a 100 ms settle.
        TestEnv.settle(100);
        assertTrue(ShadowToast.showedToast("您使用的已经是最新版啦"));

        TestEnv.tap(about, "邀请同事");
        // The invite starts a chooser; the shared text sits in its wrapped EXTRA_INTENT.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("type=cinvite&userid=0"));

        TestEnv.tap(about, "官方微信号");
        // The official account row copies the account name to the clipboard and shows a toast.
        ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sample-account", clip.getText().toString());
        assertTrue(ShadowToast.showedToast("官方微信号已复制"));

        // With no active network, the download row starts nothing and shows the network error
        // toast.
        shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestEnv.tap(about, "下载快递员客户端");
        assertNull(shadowOf(about).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast("网络连接错误,请稍后重试!"));
    }

    /** Taps an about row that opens LoadWebActivity; the page's title and the address it loads. */
    private static String site(AboutUsActivity about, String row) {
        TestEnv.tap(about, row);
        // The page is taken through TestEnv.deliver; its title and the WebView's last loaded URL
        // are then joined with a space.
        LoadWebActivity web = TestEnv.deliver(LoadWebActivity.class, shadowOf(about).getNextStartedActivity());
        return ((TextView) web.findViewById(R.id.top_win_title)).getText() + " "
                + shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** J105 */
    @Test
    public void informationOpensFromTheMenuAndClearsItsDot() {
        // The dot flag is set to "new" before opening, and opening the information screen resets
        // it to "".
        SharedHelper.getInstance().setNewinformation("new");
        InformationActivity info = open(InformationActivity.class, menu(R.id.menu_information)).get();
        assertEquals("", SharedHelper.getInstance().getNewinformation());
        assertEquals("资讯", ((TextView) info.findViewById(R.id.top_win_title)).getText().toString());
        String url = shadowOf((WebView) info.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://"));
    }
}
