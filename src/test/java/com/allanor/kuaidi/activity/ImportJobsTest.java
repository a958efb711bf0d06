/*
 * Runs the order-import screens of five shops under Robolectric. Each web-driven test registers
 * the shop's pages with BackendServer for a cookie, opens the import screen, then calls the
 * WebView client's onPageFinished with that cookie set in CookieManager. From those pages an
 * import stores a parcel in the local database for each found number and sends order data to the
 * backend under the user id set in setUp. Results are checked through toasts, the status text,
 * DBMgr lookups and BackendServer.importedOrders. The vip and yhd tests instead hand a JSON order
 * list to setDeal.
 */
package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.service.DBMgr;
import com.allanor.kuaidi.util.SharedHelper;


import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * J106-J109: order import from the shops' mobile sites. The shops' pages are put on the stand-in
 * backend by each test (http only); the WebView's page-finished callback is driven with the login
 * cookie set as the shop would set it.
 */
@RunWith(KuaidiTestRunner.class)
public class ImportJobsTest {

    /**
     * User id the imports are sent under; importedOrders is read back with the same id.
     */
    private static final String USER = "10001";

    @Before
    public void setUp() {
        TestEnv.start();
        SharedHelper sh = SharedHelper.getInstance();
        // The session id is emptied and the user id set before any screen opens, so each test
        // starts from the same account state.
        sh.setSessionId("");
        sh.setUserId(USER);
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /** J106 */
    @Test
    public void taobaoOrdersAreImported() {
        // All pages below are registered for this cookie; the same value is later set through
        // pageFinished to count as logged in.
        String cookie = "_nk_=tester";
        // Order 2001 is linked twice, by title and by its logistics link, yet the import counts
        // two orders, not three.
        BackendServer.shopPage("http://tm.m.taobao.com/order_list.htm?statusId=5", cookie,
                "<ul><li><a href=\"//tm.m.taobao.com/order_detail.htm?bizOrderId=2001\">电饭煲</a>"
                        + " <a href=\"//tm.m.taobao.com/order_detail.htm?bizOrderId=2001\">查看物流</a></li>"
                        + "<li><a href=\"//tm.m.taobao.com/order_detail.htm?bizOrderId=2002\">雨伞</a></li></ul>");
        // The first trace entry decides the status: 派送中 gives delivering here, and 已签收 gives
        // signed for 2002.
        BackendServer.shopPage("http://tm.m.taobao.com/logistics_detail.htm?bizOrderId=2001", cookie,
                "<p>物流公司：<b>圆通速递</b></p><p>运单号：<b>880011112222</b></p><ul><li>派送中，快递员 13800000000</li><li>已揽收</li></ul>");
        BackendServer.shopPage("http://tm.m.taobao.com/logistics_detail.htm?bizOrderId=2002", cookie,
                "<p>物流公司：顺丰速运</p><p>运单号：606060606060</p><ul><li>已签收</li><li>运输中</li></ul>");
        // The price is shown with a currency sign here and reaches the backend as 199.00 without
        // it.
        BackendServer.shopPage("http://tm.m.taobao.com/order_detail.htm?bizOrderId=2001", cookie,
                "<img src=\"http://img.example/a.jpg\"><p>商品名称：电饭煲</p><p>实付款：¥199.00</p><p>下单时间：2016-03-01 12:00:00</p>");
        BackendServer.shopPage("http://tm.m.taobao.com/order_detail.htm?bizOrderId=2002", cookie,
                "<img src=\"http://img.example/b.jpg\"><p>商品名称：雨伞</p><p>实付款：¥25.50</p><p>下单时间：2016-03-02 09:30:00</p>");

        LoadtaobaoWebActivity page = open(LoadtaobaoWebActivity.class);
        assertEquals("淘宝订单导入", title(page));
        // The screen first loads the shop's https login page; a finish on that page hides the
        // status text.
        assertEquals("https://login.m.taobao.com/login.htm", loadedUrl(page));
        pageFinished(page, "https://login.m.taobao.com/login.htm", null);
        assertEquals(View.GONE, page.findViewById(R.id.tv_loadtaobaowebview).getVisibility());

        // A finish on another page with the login cookie set starts the import, and the status
        // line repeats the toast's count.
        pageFinished(page, "https://h5.m.taobao.com/", cookie);
        TestEnv.waitFor("import toast", () -> ShadowToast.showedToast("恭喜，共导入2个淘宝订单！"));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_loadtaobaowebview).getVisibility());
        assertEquals("恭喜，共导入2个淘宝订单！", status(page));

        // stored fails the test when the number and brand-code pair is absent.
        ExpressInfo first = stored("880011112222", "yt");
        assertEquals("圆通速递", first.getExpressName());
        assertEquals("delivering", first.getStatus());
        assertEquals("淘宝：电饭煲", first.getRemak());
        assertEquals("signed", stored("606060606060", "sf").getStatus());
        List<Map<String, Object>> orders = BackendServer.importedOrders(USER);
        assertEquals(2, orders.size());
        // Orders reach the backend in list order, with buy_at and img_url taken from each order's
        // detail page.
        assertEquals("2001", orders.get(0).get("order_id"));
        assertEquals("199.00", orders.get(0).get("price"));
        assertEquals("2016-03-02 09:30:00", orders.get(1).get("buy_at"));
        assertEquals("http://img.example/b.jpg", orders.get(1).get("img_url"));

        // Two seconds of looper time after the import, the screen finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.isFinishing());
    }

    /** J107: 京东 from the import popup (opened here by the host). */
    @Test
    public void jdOrdersAreImported() {
        String cookie = "pt_pin=tester";
        BackendServer.shopPage("http://home.m.jd.com/newAllOrders/newAllOrders.action", cookie,
                "<a href=\"/newAllOrders/queryOrderDetailInfo.action?orderId=3001\">订单 3001</a>");
        BackendServer.shopPage("http://home.m.jd.com/newAllOrders/orderTrack.action?orderId=3001", cookie,
                "<div>承运人：京东快递</div><div>运单号：VA30010001</div><div>您的订单已到达北京站</div>");
        BackendServer.shopPage("http://home.m.jd.com/newAllOrders/queryOrderDetailInfo.action?orderId=3001", cookie,
                "<img src=\"http://img.example/jd.jpg\"/><div>商品名称：移动电源</div><div>订单金额：¥89</div><div>下单时间：2016-04-01 08:00:00</div>");

        LoadjdWebActivity page = open(LoadjdWebActivity.class);
        assertEquals("京东订单导入", title(page));
        assertEquals("https://passport.m.jd.com/user/login.action", loadedUrl(page));
        // No finish on the login page is needed first: a finish with the cookie set on m.jd.com
        // starts the import directly.
        pageFinished(page, "https://m.jd.com/", cookie);
        TestEnv.waitFor("import toast", () -> ShadowToast.showedToast("恭喜，共导入1个京东订单！"));

        ExpressInfo info = stored("VA30010001", "jd");
        assertEquals("京东快递", info.getExpressName());
        assertEquals("arrived", info.getStatus());
        assertEquals("京东：移动电源", info.getRemak());
    }

    /**
     * J107: 聚美 from the import popup. A page without the shop's cookie is its login form (the
     * screen asks to log in again); an order not sent yet and a number already in the list are not
     * counted.
     */
    @Test
    public void jumeiOrdersAreImportedOnceLoggedIn() {
        String cookie = "uid=777";
        BackendServer.shopPage("http://m.jumei.com/i/order/list", cookie,
                "<a href=\"/i/order/detail?order_id=j41\">A</a><a href=\"/i/order/detail?order_id=j42\">B</a>"
                        + "<a href=\"/i/order/detail?order_id=j43\">C</a>");
        BackendServer.shopPage("http://m.jumei.com/i/order/logistics?order_id=j41", cookie,
                "<p>快递公司：中通快递</p><p>快递单号：410000000041</p><p>运输中</p>");
        BackendServer.shopPage("http://m.jumei.com/i/order/logistics?order_id=j42", cookie,
                "<p>订单尚未发货</p>");
        BackendServer.shopPage("http://m.jumei.com/i/order/logistics?order_id=j43", cookie,
                "<p>快递公司：韵达快递</p><p>快递单号：430000000043</p><p>已签收</p>");
        for (String id : new String[] {"j41", "j43"}) {
            BackendServer.shopPage("http://m.jumei.com/i/order/detail?order_id=" + id, cookie,
                    "<p>商品名称：面膜 " + id + "</p><p>订单金额：¥39.90</p><p>下单时间：2016-05-05 10:00:00</p>");
        }
        // 430000000043 is saved beforehand as yd with status sending; the import moves it to
        // signed but counts only the new number, so the toast says 1 while the backend still gets
        // both shipped orders.
        ExpressInfo known = new ExpressInfo();
        known.setExpressNo("430000000043");
        known.setExpressCode("yd");
        known.setStatus("sending");
        BaseApplication.getInstance().finalDB.save(known);

        LoadjumeiWebActivity page = open(LoadjumeiWebActivity.class);
        assertEquals("聚美订单导入", title(page));
        // A cookie named uid_other does not count as logged in; the status text stays hidden.
        pageFinished(page, "http://m.jumei.com/", "uid_other=1");
        assertEquals(View.GONE, page.findViewById(R.id.tv_loadtaobaowebview).getVisibility());

        // With uid=1 the registered pages are not served, so the screen shows the relogin message
        // and stays open.
        pageFinished(page, "http://m.jumei.com/i/account/login?ok", "uid=1");
        String relogin = "请点击下方聚美页面中的任意链接，或退出本页重新进入；你也可重新登录聚美";
        TestEnv.waitFor("login again", () -> relogin.equals(status(page)));
        assertFalse(page.isFinishing());

        // Once the cookie matches the one the pages were registered for, the import runs.
        pageFinished(page, "http://m.jumei.com/", "uid=777");
        TestEnv.waitFor("import toast", () -> ShadowToast.showedToast("恭喜，共导入1个聚美订单！"));
        assertEquals("sending", stored("410000000041", "zt").getStatus());
        assertEquals("signed", stored("430000000043", "yd").getStatus());
        assertEquals(2, BackendServer.importedOrders(USER).size());
    }

    /**
     * J108. LoadvipWebActivity fetches the shop's pages over https with DefaultHttpClient, which
     * does not go through the JVM's proxy: they cannot be put in place here, so the job is run from
     * its last step (the orders a run collects, handed to the backend).
     */
    @Test
    public void vipOrdersAreImported() throws Exception {
        LoadvipWebActivity page = open(LoadvipWebActivity.class);
        assertEquals("唯品会订单导入", title(page));
        assertEquals("https://mlogin.vip.com/user-login.html", loadedUrl(page));
        pageFinished(page, "https://mlogin.vip.com/user-login.html", null);
        assertEquals(View.GONE, page.findViewById(R.id.tv_loadtaobaowebview).getVisibility());

        // setDeal takes a JSON array with the fields the backend stores; the express name comes
        // from the brand code, sto giving 申通快递.
        page.setDeal("[{\"order_id\":\"V5001\",\"title\":\"T恤\",\"price\":\"59.00\",\"brand\":\"sto\",\"img_url\":\"\","
                + "\"express_number\":\"500000000051\",\"buy_at\":\"2016-06-01 10:00:00\"},"
                + "{\"order_id\":\"V5002\",\"title\":\"袜子\",\"price\":\"9.90\",\"brand\":\"sto\",\"img_url\":\"\","
                + "\"express_number\":\"500000000052\",\"buy_at\":\"2016-06-01 10:00:00\"}]");
        TestEnv.waitFor("import toast", () -> ShadowToast.showedToast("恭喜，共导入2个唯品会订单！"));
        assertEquals("唯品会：T恤", stored("500000000051", "sto").getRemak());
        assertEquals("申通快递", stored("500000000052", "sto").getExpressName());
        assertEquals(2, BackendServer.importedOrders(USER).size());
    }

    /**
     * J109. LoadyhdWebActivity's pages are http, but it fetches them with DefaultHttpClient, which
     * does not go through the JVM's proxy (it would reach the real shop): the job is run from its last
     * step; a second run with the same orders imports nothing new.
     */
    @Test
    public void yhdOrdersAreImportedOnce() throws Exception {
        LoadyhdWebActivity page = open(LoadyhdWebActivity.class);
        assertEquals("一号店订单导入", title(page));
        assertEquals("http://passport.yhd.com/m/login_input.do", loadedUrl(page));

        // buy_at is empty and the price has no decimals, and the order still imports.
        String deals = "[{\"order_id\":\"6001\",\"title\":\"牛奶\",\"price\":\"68\",\"brand\":\"ht\",\"img_url\":\"\","
                + "\"express_number\":\"600000000061\",\"buy_at\":\"\"}]";
        page.setDeal(deals);
        TestEnv.waitFor("import toast", () -> ShadowToast.showedToast("恭喜，共导入1个一号店订单！"));
        assertEquals("百世汇通", stored("600000000061", "ht").getExpressName());

        // A fresh screen given the same list finds the number already stored, so the status line
        // and a toast both say there is nothing to import.
        LoadyhdWebActivity again = open(LoadyhdWebActivity.class);
        again.setDeal(deals);
        TestEnv.waitFor("second toast", () -> "没有需要导入的订单".equals(status(again)));
        assertTrue(ShadowToast.showedToast("没有需要导入的订单"));
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Each screen gets an explicit intent for its own class, and setup creates, starts and
        // resumes it before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** What the WebView does when a page has loaded: the shop has set cookie (if any) for url. */
    private static void pageFinished(Activity page, String url, String cookie) {
        // A null cookie leaves CookieManager unchanged; otherwise the cookie is set before the
        // callback so the screen can read it for url.
        if (cookie != null) {
            CookieManager.getInstance().setCookie(url, cookie);
        }
        WebView webView = (WebView) page.findViewById(R.id.wv_loadtaobao);
        // The client the screen installed is called directly, and nothing is loaded into the
        // WebView.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    private static String loadedUrl(Activity page) {
        // The last URL the screen asked its WebView to load, which here is its start page.
        return shadowOf((WebView) page.findViewById(R.id.wv_loadtaobao)).getLastLoadedUrl();
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.top_win_title)).getText().toString();
    }

    private static String status(Activity page) {
        return ((TextView) page.findViewById(R.id.tv_loadtaobaowebview)).getText().toString();
    }

    private static ExpressInfo stored(String no, String code) {
        // The parcel is looked up by both tracking number and brand code.
        ExpressInfo info = DBMgr.getInstance(RuntimeEnvironment.getApplication()).findExpressInfo(no, code);
        if (info == null) {
            fail(no + " not in the list");
        }
        return info;
    }
}
