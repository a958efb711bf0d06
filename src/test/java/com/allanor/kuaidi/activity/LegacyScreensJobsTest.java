/*
 * Robolectric tests for older screens: the 更多 tab, the contact form, the feature intro, the place
 * picker, the floating window for copied express numbers with its notification, and the points
 * page. Each test drives views or calls handlers directly, then asserts on view text and
 * visibility, started intents, toasts or activity results. WindowUtils keeps its window in static
 * fields, read here by reflection through window() and through isShown, so tearDown hides that
 * window before stopping TestEnv. SharedHelper values set in a test feed what the screens show,
 * such as the red dots and the stored location.
 */
package com.allanor.kuaidi.activity;

import static com.allanor.kuaidi.TestEnv.open;
import static com.allanor.kuaidi.activity.Legacy.popup;
import static com.allanor.kuaidi.activity.Legacy.started;
import static com.allanor.kuaidi.activity.Legacy.tap;
import static com.allanor.kuaidi.activity.Legacy.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.WindowUtils;
import com.allanor.kuaidi.view.MyNotification;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J136-J139 and J99: the old 更多 tab, contact details, the intro, the place picker, the clipboard window, the notification, points. */
@RunWith(KuaidiTestRunner.class)
public class LegacyScreensJobsTest {

    @Before
    public void setUp() {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        // The window is held in static state and would otherwise still be showing when the next
        // test runs.
        WindowUtils.hidePopupWindow();
        TestEnv.stop();
    }

    /** J136: the red dots, the entries, the ⋯ menu, and back twice to leave. */
    @Test
    public void moreTab() {
        // A "new" information flag and a liuyan count of "2" are what make both red dots visible.
        SharedHelper.getInstance().setNewinformation("new");
        SharedHelper.getInstance().setPtliuyan_notify("2");
        ActivityController<MoreActivity> c = Robolectric.buildActivity(MoreActivity.class).setup();
        MoreActivity more = c.get();
        assertEquals(View.VISIBLE + " " + View.VISIBLE, more.findViewById(R.id.information_notify).getVisibility() + " "
                + more.findViewById(R.id.center_notify).getVisibility());
        more.information(null);
        assertEquals(InformationActivity.class.getName(), started(more));
        // The dot is checked again on resume, so opening the information screen once clears its
        // flag.
        c.pause().resume();
        assertEquals(View.GONE, more.findViewById(R.id.information_notify).getVisibility());
        more.me(null);
        assertEquals(IndividualCenterActivity.class.getName(), started(more));
        more.set(null);
        assertEquals(SetActivity.class.getName(), started(more));
        more.about(null);
        assertEquals(AboutUsActivity.class.getName(), started(more));
        more.findViewById(R.id.iv_more_more).performClick();
        popup().findViewById(R.id.tv_feedback).performClick();
        assertEquals(ConversationActivity.class.getName(), started(more));
        more.findViewById(R.id.iv_more_more).performClick();
        popup().findViewById(R.id.tv_invite).performClick();
        // The invite entry starts a chooser, and the real share intent is wrapped inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // No user is logged in in this test, and the invite link ends with userid=0.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("type=cinvite&userid=0"));

        // The first back press only shows a toast and leaves the activity running; the second
        // finishes it.
        more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowToast.showedToast("再按一次退出程序"));
        assertFalse(more.isFinishing());
        more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(more.isFinishing());
    }

    /** J137: each field checked, then kept and shown again with its time. */
    @Test
    public void contactDetailsCheckedAndKept() {
        ContactActivity page = open(ContactActivity.class, new Intent());
        EditText phone = (EditText) page.findViewById(R.id.umeng_fb_phone);
        EditText email = (EditText) page.findViewById(R.id.umeng_fb_email);
        EditText qq = (EditText) page.findViewById(R.id.umeng_fb_qq);
        // The fields are checked in order phone, email, QQ, so each error only appears once the
        // fields before it are valid: 10 digits fail and 11 pass, "li.lei@" fails, 5 QQ digits
        // fail and 6 pass.
        phone.setText("1390000111");
        tap(page.findViewById(R.id.right_text));
        assertTrue(ShadowToast.showedToast("请输入正确的手机号！"));
        phone.setText("13900001111");
        email.setText("li.lei@");
        tap(page.findViewById(R.id.right_text));
        assertTrue(ShadowToast.showedToast("请输入正确的邮箱！"));
        email.setText("li.lei@example.com");
        qq.setText("12345");
        tap(page.findViewById(R.id.right_text));
        assertTrue(ShadowToast.showedToast("请输入正确的QQ号！"));
        qq.setText("123456");
        tap(page.findViewById(R.id.right_text));
        // Once all three fields pass, the form saves and closes.
        assertTrue(page.isFinishing());

        ContactActivity again = open(ContactActivity.class, new Intent());
        assertEquals("13900001111 li.lei@example.com 123456", text(again, R.id.umeng_fb_phone) + " "
                + text(again, R.id.umeng_fb_email) + " " + text(again, R.id.umeng_fb_qq));
        // A reopened form shows the saved values under an update time that starts with 最后更新：.
        assertTrue(text(again, R.id.umeng_fb_contact_update_at).startsWith("最后更新："));
        again.findViewById(R.id.umeng_fb_qq_delete).performClick();
        assertEquals("", text(again, R.id.umeng_fb_qq));
    }

    /** J138: the intro's version line; the place picker's first row is the stored location, and a tap returns it. */
    @Test
    public void introAndPlacePicker() {
        // The version line joins the app name and "Android" with a non-breaking space, so a plain
        // space would not match.
        assertEquals("微快递\u00a0Android 1.0 版功能介绍", text(open(FunctionActivity.class, new Intent()), R.id.version_name));

        SharedHelper sh = SharedHelper.getInstance();
        // These stored values, not the search result, build the picker's first row.
        sh.setLat("31.1952");
        sh.setLng("121.4372");
        sh.setLocationRoad("漕溪北路");
        sh.setLocationAddress("上海市徐汇区漕溪北路88号");
        AddressSelectActivity picker = open(AddressSelectActivity.class, new Intent());
        ListView lv = (ListView) picker.findViewById(R.id.act_addressSelect_listView);
        // AMap's POI service is not reached here: its listener is handed a successful answer
        ArrayList<PoiItem> pois = new ArrayList<>();
        pois.add(new PoiItem("B1", new LatLonPoint(31.19, 121.43), "徐家汇公园", "肇嘉浜路"));
        picker.onPoiSearched(PoiResult.createPagedResult(new PoiSearch.Query("", "", ""), null, null, null, 10, 1, pois),
                AMapException.CODE_AMAP_SUCCESS);
        // The short pause lets the adapter pick up the new rows.
        TestEnv.settle(50);
        // One row is the stored location and one is the single POI handed in.
        assertEquals(2, lv.getAdapter().getCount());
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("漕溪北路 上海市徐汇区漕溪北路88号", ((TextView) first.findViewById(R.id.item_address_name)).getText() + " "
                + ((TextView) first.findViewById(R.id.item_address_address)).getText());
        // A tap on row 0 returns a PoiItem titled with the stored road and placed at the stored
        // latitude, 31.1952.
        lv.performItemClick(first, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        PoiItem picked = shadowOf(picker).getResultIntent().getParcelableExtra("poiItem");
        assertEquals("漕溪北路 31.1952", picked.getTitle() + " " + picked.getLatLonPoint().getLatitude());
    }

    /** J139: the floating window for copied numbers opens the result or the batch list; the ongoing notification. */
    @Test
    public void clipboardWindowAndNotification() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ExpressInfo> one = new ArrayList<>();
        one.add(express("sto", "368000000001"));
        // With one record, the window shows its number alone.
        WindowUtils.showPopupWindow(host, one);
        assertEquals("368000000001", ((TextView) window().findViewById(R.id.view_sms_express)).getText().toString());
        window().findViewById(R.id.view_sms_right).performClick();
        // The window starts its activity through the application context, so the intent is read
        // from the application's shadow and not from the host's.
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FindExpressResultActivity.class.getName() + " sto 368000000001", result.getComponent().getClassName() + " "
                + result.getStringExtra("express_no") + " " + result.getStringExtra("order_number"));
        // Opening the result also hides the window.
        assertFalse(WindowUtils.isShown);

        ArrayList<ExpressInfo> three = new ArrayList<>(one);
        three.add(express("zt", "758000000001"));
        three.add(express("yt", "D1000000001"));
        WindowUtils.showPopupWindow(host, three);
        // With three records only the first two numbers are shown, each on its own line, followed
        // by "......".
        assertEquals("368000000001\n758000000001\n......", ((TextView) window().findViewById(R.id.view_sms_express)).getText().toString());
        window().findViewById(R.id.view_sms_right).performClick();
        // With more than one record, the right button opens the batch list instead of a single
        // result.
        assertEquals(BatchExpressNoActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getClassName());

        new MyNotification(host).showNotification();
        NotificationManager nm = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with id 101 and flagged as ongoing, so the user cannot swipe
        // it away.
        Notification n = shadowOf(nm).getNotification(101);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(FindExpressRuleActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The window WindowUtils shows. */
    private static View window() throws ReflectiveOperationException {
        // mView is a private static field of WindowUtils, which is why it is read with a null
        // receiver.
        Field f = WindowUtils.class.getDeclaredField("mView");
        f.setAccessible(true);
        return (View) f.get(null);
    }

    /** J99: the fixed points list, its explanation, the two buttons. */
    @Test
    public void points() {
        IntegralActivity page = open(IntegralActivity.class, new Intent());
        // The points list always has seven rows, whatever the account.
        assertEquals(7, ((ListView) page.findViewById(R.id.integral_act_listView)).getAdapter().getCount());
        page.findViewById(R.id.integral_act_courier).performClick();
        assertTrue(ShadowToast.showedToast("扫描快递员"));
        page.findViewById(R.id.integral_act_explain).performClick();
        Intent explain = shadowOf(page).getNextStartedActivity();
        assertEquals(IntegralExplainActivity.class.getName(), explain.getComponent().getClassName());
        // The explanation screen is built from the captured intent to check its title.
        assertEquals("积分说明", text(Robolectric.buildActivity(IntegralExplainActivity.class, explain).setup().get(), R.id.top_win_title));
    }

    /**
     * Only the code and number are set, which is all the window and the screens it opens read
     * here.
     */
    private static ExpressInfo express(String code, String no) {
        ExpressInfo e = new ExpressInfo();
        e.setExpressCode(code);
        e.setExpressNo(no);
        return e;
    }

}
