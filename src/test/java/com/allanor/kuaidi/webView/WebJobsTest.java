/*
 * Robolectric tests of LoadWebActivity2 showing courier and shop pages. Each test plays the
 * WebView's part through its shadow: loaded() pushes a history entry, sends the page's title,
 * reports the page finished and idles the looper. script() fetches the "object" JavaScript
 * interface. tap() waits a second before clicking, because title-bar views take one click a
 * second. Backend effects are checked through BackendServer, often polled with TestEnv.waitFor
 * because they arrive later. tearDown clears the WeChat-installed flag that the pay test sets.
 */
package com.allanor.kuaidi.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.activity.CourierWhereActivtiy;
import com.allanor.kuaidi.activity.LoadWebActivity2;
import com.allanor.kuaidi.activity.LoginActivity;
import com.allanor.kuaidi.activity.OrderListActivity;
import com.allanor.kuaidi.activity.PayActivity;
import com.allanor.kuaidi.activity.RedPacketActivity;
import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.photo.AlbumActivity;
import com.allanor.kuaidi.photo.Bimp;
import com.allanor.kuaidi.service.MyReceiver;
import com.allanor.kuaidi.util.EncryptUtil;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * J52-J58: the courier's and shop's pages in LoadWebActivity2. The pages themselves are not here:
 * each test plays the WebView's part (a page finished, its title, a link tapped, a script calling
 * the "object" interface) and checks what the app does with it.
 */
@RunWith(KuaidiTestRunner.class)
public class WebJobsTest {

    private static final String MOBILE = "13900001111";
    private static final String COURIER = "13700002222";
    /**
     * The page URL is built from a name, the courier's number and a company code; tests compare
     * loaded URLs, cookies, Referer headers and share text against it.
     */
    private static final String URL = Utility.appendCourierUrl("王师傅", COURIER, "sto");

    @Before
    public void setUp() {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        // The installed flag is static state on WXAPIFactory, so it is reset here for the tests
        // that follow.
        WXAPIFactory.setWXAppInstalled(false);
        TestEnv.stop();
    }

    /** J52 and J53: the session cookie, titles, a sub-page, back, share and 关闭. */
    @Test
    public void courierPageCarriesTheSessionWalksBackAndShares() {
        // Logging in before the page is built makes the cookie set at load carry the session.
        TestEnv.login(MOBILE, "secret1");
        LoadWebActivity2 page = page(URL);
        WebView web = web(page);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // The cookie is session_id= followed by the encrypted session id; the login test shows it
        // empty before login.
        assertEquals("session_id=" + EncryptUtil.encrypt(SharedHelper.getInstance().getSessionId()),
                CookieManager.getInstance().getCookie(URL));
        // The default title shows until the page sends one, and a "name,company" title is shown
        // with the comma replaced by 、.
        assertEquals("快递员主页", title(page));
        loaded(web, URL, "王师傅,申通快递");
        assertEquals("王师傅、申通快递", title(page));
        // The close text, which the end of this test shows finishing the page, is visible once the
        // page has loaded.
        assertEquals(View.VISIBLE, page.findViewById(R.id.left_text).getVisibility());

        tap(page.findViewById(R.id.top_right_img1));
        // Sharing goes through a chooser, so the real share intent is its EXTRA_INTENT, whose text
        // ends with the page URL.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("这个app上有这个快递员详细的服务范围") && text.endsWith(URL));

        String price = "http://m.courier-site.example/wduser/servicePrice?cp=" + COURIER;
        // The price link is handled by the app (true is returned) and loaded in the same WebView,
        // with the first page sent as the Referer header.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, price));
        assertEquals(price, shadowOf(web).getLastLoadedUrl());
        assertEquals(URL, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        loaded(web, price, "服务价格");
        // The share button is hidden on the sub-page.
        assertEquals(View.GONE, page.findViewById(R.id.top_right_img1).getVisibility());

        // The first back tap steps back in the WebView history once and restores the earlier
        // title; the second, at the first page, finishes the activity.
        tap(page.findViewById(R.id.top_left_img));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("王师傅、申通快递", title(page));
        assertFalse(page.isFinishing());
        tap(page.findViewById(R.id.top_left_img));
        assertTrue(page.isFinishing());
        LoadWebActivity2 again = page(URL);
        // A click on the close text finishes a freshly opened page at once.
        again.findViewById(R.id.left_text).performClick();
        assertTrue(again.isFinishing());
    }

    /** J54: tel: asks first and counts a courier call; sms:; sub-pages that open a new page. */
    @Test
    public void telSmsAndSubPageLinks() {
        LoadWebActivity2 page = page(URL);
        WebView web = web(page);
        // A tel: link opens a confirm dialog whose negative button places the call here. The call
        // count reaches the backend as "call_tongji" later, so it is polled.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:" + COURIER);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("拨打电话" + COURIER + "？", ((TextView) ask.findViewById(R.id.myDialog_text)).getText().toString());
        ask.findViewById(R.id.myDialog_negativeButton).performClick();
        assertEquals("tel:" + COURIER, shadowOf(page).getNextStartedActivity().getDataString());
        TestEnv.waitFor("call count", () -> BackendServer.lastAnswer("call_tongji") != null);

        // An sms: link becomes ACTION_SENDTO with the smsto: scheme.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:" + COURIER);
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " smsto:" + COURIER, sms.getAction() + " " + sms.getDataString());

        String send = "http://m.courier-site.example/wduser/sendexpress?cp=" + COURIER;
        // The send-express link opens a new LoadWebActivity2 with url and Referer extras instead
        // of loading in place; the add-order link also sets isExit to true.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, send);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LoadWebActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(send + " " + URL, next.getStringExtra("url") + " " + next.getStringExtra("Referer"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.courier-site.example/express/addorder?shop_id=3001");
        assertTrue(shadowOf(page).getNextStartedActivity().getBooleanExtra("isExit", false));
    }

    /** J55: the album link opens the album; a photo from the camera link goes back to the page's script. */
    @Test
    public void pictureLinksHandThePictureToThePage() throws Exception {
        // Bimp's selection state is static, so it is reset to keep earlier tests from changing the
        // size extra (1) sent with request code 2006.
        Bimp.drr = new ArrayList<>();
        Bimp.max = 0;
        LoadWebActivity2 page = page(URL);
        WebView web = web(page);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call://album/albumCallback");
        IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName() + " 1 2006", album.intent.getComponent().getClassName() + " "
                + album.intent.getIntExtra("size", 0) + " " + album.requestCode);

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call://camera/cameraCallback");
        IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture intent names an output file; the test writes a 40×30 JPEG there before
        // returning RESULT_OK.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The picture returns as a string argument to the callback named in the link, through a
        // javascript: URL that is loaded later, and the photo file is deleted afterwards.
        TestEnv.waitFor("callback", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:cameraCallback('/9j/"));
        assertFalse(shot.exists());
    }

    /** J56: the page's jsLogin opens the login; after it the page is loaded again with the session. */
    @Test
    public void pageLoginReloadsWithTheSession() {
        LoadWebActivity2 page = page(URL);
        WebView web = web(page);
        // Without a login the cookie still carries session_id, with an empty value.
        assertEquals("session_id=", CookieManager.getInstance().getCookie(URL));
        String show = "http://m.courier-site.example/order/show?cm_id=501";
        // jsLogin starts LoginActivity for result with request code 10, service "courierMain" and
        // the URL passed in.
        script(web).jsLogin(show);
        IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName() + " 10 courierMain " + show, login.intent.getComponent().getClassName()
                + " " + login.requestCode + " " + login.intent.getStringExtra("service") + " " + login.intent.getStringExtra("url"));

        TestEnv.login(MOBILE, "secret1");
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, null);
        // After a RESULT_OK login, the original page URL is reloaded rather than the one passed to
        // jsLogin, now with the session cookie.
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals("session_id=" + EncryptUtil.encrypt(SharedHelper.getInstance().getSessionId()),
                CookieManager.getInstance().getCookie(URL));
        loaded(web, URL, "王师傅");
        // The next finished load after the login clears the WebView history.
        assertTrue(shadowOf(web).wasClearHistoryCalled());
    }

    /** J57 */
    @Test
    public void pageCollectsAndDropsTheCourier() {
        MyJavascriptInterface js = script(web(page(URL)));
        js.jsCollectCourier("open", COURIER);
        js.jsCollectCourier("close", COURIER);
        // Only the last two broadcasts are checked, since earlier code may have sent others.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(MyReceiver.ADD_COLLECT + " " + COURIER + " " + MyReceiver.CANCEL_COLLECT + " " + COURIER,
                sent.get(sent.size() - 2).getAction() + " " + sent.get(sent.size() - 2).getStringExtra("phone") + " "
                        + sent.get(sent.size() - 1).getAction() + " " + sent.get(sent.size() - 1).getStringExtra("phone"));
    }

    /**
     * J58: jsPay on the page the courier tab opens (and J97/J98 for that courier: the amount typed,
     * a red packet never takes it below 0, a prepay that WeChat's refusal leaves unpaid),
     * jsCourierWhere, jsOrderList, goBack, finish.
     */
    @Test
    public void pageOpensPayWhereAndOrdersAndCloses() {
        TestEnv.login(MOBILE, "secret1");
        // Reached through the courier tab rather than page(), so the pay screen opened by jsPay
        // carries that courier's name.
        LoadWebActivity2 page = fromCourierTab();
        WebView web = web(page);
        MyJavascriptInterface js = script(web);
        js.jsPay("13761000001");
        PayActivity pay = TestEnv.deliver(PayActivity.class, shadowOf(page).getNextStartedActivity());
        // The payee line, name then two spaces then number, is filled in later, so it is polled.
        TestEnv.waitFor("payee", () -> ((TextView) pay.findViewById(R.id.act_pay_payee)).getText().toString()
                .equals("王师傅  13761000001"));
        ((TextView) pay.findViewById(R.id.act_pay_money)).setText("2");
        List<IntentForResult> picks = new ArrayList<>();
        // The red packets may not have loaded yet. Each try clicks the packet row again and puts
        // the newest started intent at index 0, until its redPackets extra is non-empty.
        TestEnv.waitFor("packets to choose from", () -> {
            pay.findViewById(R.id.act_pay_redPacket_layout).performClick();
            picks.add(0, shadowOf(pay).getNextStartedActivityForResult());
            return !((List<?>) picks.get(0).intent.getSerializableExtra("redPackets")).isEmpty();
        });
        IntentForResult pick = picks.get(0);
        RedPacketActivity packets = TestEnv.deliver(RedPacketActivity.class, pick.intent);
        RecyclerView rows = (RecyclerView) packets.findViewById(R.id.act_redPacket_rv);
        TestEnv.waitFor("packets", () -> rows.getAdapter() != null);
        // The first row is created and bound straight from the adapter, and its background is
        // clicked to choose that packet.
        RecyclerView.ViewHolder first = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(first, 0);
        first.itemView.findViewById(R.id.item_redPacket_bg).performClick();
        shadowOf(pay).receiveResult(pick.intent, shadowOf(packets).getResultCode(), shadowOf(packets).getResultIntent());
        // With an amount of 2 and the chosen packet, the real pay stops at 0.0元 instead of going
        // negative.
        assertEquals("0.0元", ((TextView) pay.findViewById(R.id.act_pay_realPay)).getText().toString());
        ((TextView) pay.findViewById(R.id.act_pay_money)).setText("20");
        WXAPIFactory.setWXAppInstalled(true);
        pay.findViewById(R.id.act_pay_btn).performClick();
        TestEnv.waitFor("prepay", () -> !BackendServer.payments().isEmpty());
        Map<String, Object> payment = BackendServer.payments().get(0);
        // With 20 typed, the prepay records 20.0 due, a 3.0 packet and 20 − 3 = 17.0 to pay, with
        // no order number yet.
        assertEquals("13761000001 20.0 3.0 17.0 null", payment.get("courier_mobile") + " " + payment.get("need_pay") + " "
                + payment.get("packet_money") + " " + payment.get("real_pay") + " " + payment.get("order_number"));
        // A WX_PAY_END broadcast with errCode -2 shows 支付失败, keeps PayActivity open and leaves the
        // payment unpaid.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MyReceiver.WX_PAY_END).putExtra("errCode", -2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("支付失败"));
        assertFalse(pay.isFinishing());
        assertEquals("unpaid", BackendServer.payments().get(0).get("state"));

        js.jsCourierWhere(COURIER);
        Intent where = shadowOf(page).getNextStartedActivity();
        assertEquals(CourierWhereActivtiy.class.getName() + " " + COURIER, where.getComponent().getClassName() + " "
                + where.getStringExtra("mobile"));
        js.jsOrderList();
        assertEquals(OrderListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        loaded(web, URL, "王师傅");
        loaded(web, "http://m.courier-site.example/wduser/comment?cp=" + COURIER, "评价");
        // Script calls are run through the main looper, so it is idled before each check. The
        // first goBack returns to the earlier page's title and the second, at the first page,
        // finishes.
        js.goBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("王师傅", title(page));
        js.goBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        LoadWebActivity2 other = page(URL);
        // finish() called from the script closes the activity once the looper has run.
        script(web(other)).finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }

    private static LoadWebActivity2 page(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadWebActivity2.class)
                .putExtra("url", url).putExtra("type", "courierMain");
        return Robolectric.buildActivity(LoadWebActivity2.class, intent).setup().get();
    }

    /** The courier page that the main screen's courier tab opens for its first courier, 王师傅 near the device. */
    private static LoadWebActivity2 fromCourierTab() {
        // TestEnv.locate gives the device a location, so the courier tab can load nearby couriers.
        // The test waits for the list to fill, clicks its first row, and TestEnv.deliver builds
        // the activity that the click started.
        TestEnv.locate();
        SlidingMenuActivity main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.tab_radio2)).setChecked(true);
        TestEnv.waitFor("nearby couriers", () -> {
            ListView list = (ListView) main.findViewById(R.id.lv_sendsexpress);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView list = (ListView) main.findViewById(R.id.lv_sendsexpress);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return TestEnv.deliver(LoadWebActivity2.class, shadowOf(main).getNextStartedActivity());
    }

    private static WebView web(Activity page) {
        return (WebView) page.findViewById(R.id.web_view);
    }

    /** The interface object the page's script calls. */
    private static MyJavascriptInterface script(WebView web) {
        // assertNotNull fails the test early if no interface is registered under the name
        // "object".
        MyJavascriptInterface js = (MyJavascriptInterface) shadowOf(web).getJavascriptInterface("object");
        assertNotNull(js);
        return js;
    }

    /** What the WebView does when a page has loaded: history, the page's title, page finished. */
    private static void loaded(WebView web, String url, String title) {
        // The history entry is pushed before the title and page-finished callbacks, so they see
        // the new entry, and the idle runs whatever they posted.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.top_win_title)).getText().toString();
    }

    /** A click on a title-bar view, which takes one click a second. */
    private static void tap(View v) {
        // The one-second idle clears the click guard, so taps made back to back are each accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }
}
