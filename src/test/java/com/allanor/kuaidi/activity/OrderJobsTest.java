/*
 * Covers the order list, order details, the express number form, payment and red packets, with
 * each test logging in as a user whose orders live on the test backend. Helpers open a screen and
 * then wait on a condition over its views before asserting, since lists and details fill in after
 * the screen is built. Screens started for a result are built by hand from the captured intent.
 * Their result is handed back with receiveResult, which is how a cancel or a payment reaches the
 * calling screen. Rows are read by asking the adapter for fresh views rather than by reading
 * laid-out children.
 */
package com.allanor.kuaidi.activity;

import static com.allanor.kuaidi.TestEnv.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.AppStartTest;
import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.service.MyReceiver;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** J59-J66, J96-J98: send-express orders, paying an order with a red packet, the red packets. */
@RunWith(KuaidiTestRunner.class)
public class OrderJobsTest {

    /**
     * The user whose five orders make up ALL and who has red packets.
     */
    private static final String MOBILE = "13900001111";
    /**
     * A user with no orders and, as menuOpensTheRedPackets expects, no red packets.
     */
    private static final String NO_ORDERS = "13900003333";
    /**
     * MOBILE's five orders in list order, each as "status firm" the way rows() joins them. The
     * second order names a branch rather than a courier.
     */
    private static final List<String> ALL = Arrays.asList("已受理 快递员：王师傅", "待受理 网点：申通青浦华新网点",
            "已取消 快递员：赵师傅", "已拒绝 快递员：钱师傅", "已完成 快递员：赵师傅");

    @Before
    public void setUp() {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        // Clears the WeChat-installed flag that payAnOrderWithARedPacket turns on, before the
        // environment stops.
        WXAPIFactory.setWXAppInstalled(false);
        TestEnv.stop();
    }

    /** J59 from the menu: logged out it asks for a login, logged in it lists the orders. */
    @Test
    public void menuOpensTheOrderList() throws Exception {
        Activity main = AppStartTest.start();
        // While logged out, the menu entry opens login with "sendexpresshistory" as the service
        // instead of opening the list.
        main.findViewById(R.id.menu_sendexpress).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("sendexpresshistory", login.getStringExtra("service"));

        // After logging in, the same entry on the same main screen opens the order list.
        TestEnv.login(MOBILE, "secret1");
        main.findViewById(R.id.menu_sendexpress).performClick();
        OrderListActivity list = open(OrderListActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("我的订单", text(list, R.id.top_win_title));
        assertEquals(ALL, waitRows(list, 5));
    }

    /** J60; a user without orders gets the empty view. */
    @Test
    public void titleFilterShowsOneStateOrAll() {
        // The filter entries, as the asserts fix them: entry 1 keeps only the canceled order,
        // entry 0 keeps the accepted and the completed orders, and entry 3 brings back all five.
        OrderListActivity list = orderList(MOBILE, 5);
        pick(list, 1);
        assertEquals("已取消", text(list, R.id.top_win_title));
        assertEquals(Arrays.asList("已取消 快递员：赵师傅"), rows(list));
        pick(list, 0);
        assertEquals(Arrays.asList("已受理 快递员：王师傅", "已完成 快递员：赵师傅"), rows(list));
        pick(list, 3);
        assertEquals(ALL, rows(list));

        // NO_ORDERS gets an empty list, so the edit button (right_text) is hidden; after entry 2
        // is picked, the no-orders view shows.
        OrderListActivity none = orderList(NO_ORDERS, 0);
        TestEnv.waitFor("no orders", () -> none.findViewById(R.id.right_text).getVisibility() == View.GONE);
        pick(none, 2);
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_sendhis_nofind).getVisibility());
    }

    /** J61 */
    @Test
    public void pickedOrdersAreDeletedOnTheServer() {
        OrderListActivity list = orderList(MOBILE, 5);
        ListView lv = (ListView) list.findViewById(R.id.lv_sendexpress_history);
        // Edit mode is entered through the throttled tap. A delete with nothing picked must send
        // no request, so no answer is recorded for order/delete.
        tap(list.findViewById(R.id.right_text));
        list.findViewById(R.id.sendexpress_delete).performClick();
        assertNull(BackendServer.lastAnswer("order/delete"));

        // Rows 2 and 3 are picked, and row 0 is picked and then unpicked. That leaves two picks,
        // the canceled and the refused orders, which the delete removes.
        lv.performItemClick(null, 2, 2);
        lv.performItemClick(null, 3, 3);
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 0, 0);
        assertEquals("已选2项", text(list, R.id.top_layout2_text));
        list.findViewById(R.id.sendexpress_delete).performClick();
        TestEnv.waitFor("deleted", () -> ShadowToast.showedToast("删除成功!"));
        List<String> left = Arrays.asList(ALL.get(0), ALL.get(1), ALL.get(4));
        // The kept rows are checked in this list and again in a freshly opened one, which loads
        // from the server, hence a count of 3.
        assertEquals(left, rows(list));
        assertEquals(left, rows(orderList(MOBILE, 3)));

        // With three rows left and none picked, this button picks all three, and its label turns
        // to the deselect-all text.
        list.findViewById(R.id.top_layout2_noSelected).performClick();
        assertEquals("已选3项", text(list, R.id.top_layout2_text));
        assertEquals("全不选", text(list, R.id.top_layout2_noSelected));
    }

    /** J62 from the list; J63 cancels it there and in the list. */
    @Test
    public void orderDetailsThenCancel() {
        OrderListActivity list = orderList(MOBILE, 5);
        ((ListView) list.findViewById(R.id.lv_sendexpress_history)).performItemClick(null, 0, 0);
        // The list starts details for a result with request code 1; the test builds the details
        // screen from that intent itself.
        IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1, opened.requestCode);
        OrderDetailsActivity d = open(OrderDetailsActivity.class, opened.intent);
        // "订单状态：" alone is five characters, so a longer text means the status value has arrived.
        TestEnv.waitFor("details", () -> text(d, R.id.order_details_status).length() > 5);
        assertEquals("订单状态：已受理", text(d, R.id.order_details_status));
        assertEquals("快递员：王师傅", text(d, R.id.order_courier_name));
        assertEquals("13700002222", text(d, R.id.order_courier_phone));
        assertEquals("李雷 13900001111 上海市上海市青浦区华新镇华志路123号 易碎品，轻拿轻放 待支付", text(d,
                R.id.order_details_sendName) + " " + text(d, R.id.order_details_sendPhone) + " "
                + text(d, R.id.order_details_sendAddress) + " " + text(d, R.id.order_details_note) + " "
                + text(d, R.id.order_details_payTV));
        // An accepted, unpaid order shows the pay, cancel and add-express buttons, and no express
        // info block yet.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE), visibility(d,
                R.id.bt_order_details_pay, R.id.bt_order_details_cancel, R.id.bt_order_add_express,
                R.id.order_detail_expressInfo_layout));

        // After the cancel, all three buttons hide and RESULT_OK is set. Handing that result back
        // to the list relabels row 0, and a fresh list shows that the server has the change too.
        d.findViewById(R.id.bt_order_details_cancel).performClick();
        TestEnv.waitFor("canceled", () -> text(d, R.id.order_details_status).equals("订单状态：已取消"));
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE), visibility(d,
                R.id.bt_order_details_pay, R.id.bt_order_details_cancel, R.id.bt_order_add_express));
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertEquals("已取消 快递员：王师傅", rows(list).get(0));
        assertEquals("已取消 快递员：王师傅", rows(orderList(MOBILE, 5)).get(0));
    }

    /** J62 for a shop's order and for a paid one: who is called, what was paid. */
    @Test
    public void detailsOfAShopOrderAndOfAPaidOrder() {
        // A shop order names the branch and its phone where a courier would be, and it hides both
        // the pay state block and the pay button.
        OrderDetailsActivity shop = details("OD201603040002");
        assertEquals("网点：申通青浦华新网点 021-59790000 无 订单状态：待受理", text(shop, R.id.order_courier_name) + " "
                + text(shop, R.id.order_courier_phone) + " " + text(shop, R.id.order_details_note) + " "
                + text(shop, R.id.order_details_status));
        assertEquals(Arrays.asList(View.GONE, View.GONE), visibility(shop, R.id.pay_state_layout, R.id.bt_order_details_pay));

        // Paid order: 15元 total less a 5元 red packet leaves 10元 paid. The brand line joins company
        // and number with three spaces.
        OrderDetailsActivity paid = details("OD201603010005");
        assertEquals("订单状态：已完成 已支付 15元 5元 10元 中通快递   368801234567", text(paid, R.id.order_details_status)
                + " " + text(paid, R.id.order_details_payTV) + " " + text(paid, R.id.order_detail_money) + " "
                + text(paid, R.id.order_red_packet_money) + " " + text(paid, R.id.order_net_pay) + " "
                + text(paid, R.id.order_express_brand));
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE), visibility(paid,
                R.id.bt_order_details_pay, R.id.bt_order_details_cancel, R.id.bt_order_add_express));
    }

    /** J64 */
    @Test
    public void expressNumberIsAddedToTheOrder() {
        OrderDetailsActivity d = details("OD201603050001");
        d.findViewById(R.id.bt_order_add_express).performClick();
        IntentForResult add = shadowOf(d).getNextStartedActivityForResult();
        assertEquals("OD201603050001", add.intent.getStringExtra("order_number"));
        ExpressNoAddActivity page = open(ExpressNoAddActivity.class, add.intent);
        EditText no = (EditText) page.findViewById(R.id.act_add_expressNo);
        // Empty input gets one toast and a seven-digit number gets another; neither sends
        // order/add_express_no.
        page.findViewById(R.id.positiveButton).performClick();
        assertTrue(ShadowToast.showedToast("请输入快递单号！"));
        no.setText("1234567");
        page.findViewById(R.id.positiveButton).performClick();
        assertTrue(ShadowToast.showedToast("请输入正确的快递单号！"));
        assertNull(BackendServer.lastAnswer("order/add_express_no"));

        // A twelve-digit number is accepted. Once the form finishes, its result is handed to the
        // details screen, which shows the number and hides the add button. A fresh details screen
        // then shows that the server stored it.
        no.setText("772001234567");
        page.findViewById(R.id.positiveButton).performClick();
        TestEnv.waitFor("added", page::isFinishing);
        shadowOf(d).receiveResult(add.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("申通快递   772001234567", text(d, R.id.order_express_brand));
        assertEquals(View.GONE, d.findViewById(R.id.bt_order_add_express).getVisibility());
        assertEquals("申通快递   772001234567", text(details("OD201603050001"), R.id.order_express_brand));
    }

    /** J65 */
    @Test
    public void expressCallAndShareFromTheDetails() {
        OrderDetailsActivity d = details("OD201603010005");
        // The express link passes the tracking number as order_number and the company code as
        // express_no.
        d.findViewById(R.id.order_detail_findExpress).performClick();
        Intent express = shadowOf(d).getNextStartedActivity();
        assertEquals(FindExpressResultActivity.class.getName(), express.getComponent().getClassName());
        assertEquals("368801234567 zt", express.getStringExtra("order_number") + " " + express.getStringExtra("express_no"));

        d.findViewById(R.id.iv_order_details_call).performClick();
        // The call button dials the courier's phone as a tel: URI.
        assertEquals("tel:13700003333", shadowOf(d).getNextStartedActivity().getDataString());

        // Sharing goes through the title's right icon and the popup it opens. The started intent
        // is a chooser, and the text sits in its wrapped EXTRA_INTENT.
        d.findViewById(R.id.top_right_img1).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_share_select).performClick();
        Intent share = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("APP发快递"));
    }

    /**
     * J66, J97, J98: the order's amount less a picked red packet; without WeChat nothing is paid;
     * with it the server prepares an unpaid payment, and WeChat's answer updates the order.
     */
    @Test
    public void payAnOrderWithARedPacket() {
        OrderDetailsActivity d = details("OD201603050001");
        // Pay is started for a result with request code 2.
        d.findViewById(R.id.bt_order_details_pay).performClick();
        IntentForResult toPay = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(2, toPay.requestCode);
        PayActivity pay = open(PayActivity.class, toPay.intent);
        // The pay screen counts as ready only when the payee, the amount 12 and the red packet
        // list answer are all present. A further 100 ms settle follows before the amount field is
        // checked to be disabled.
        TestEnv.waitFor("payee and amount", () -> text(pay, R.id.act_pay_payee).equals("王师傅  13700002222")
                && text(pay, R.id.act_pay_money).equals("12") && BackendServer.lastAnswer("red_packet/list") != null);
        TestEnv.settle(100);
        assertFalse(pay.findViewById(R.id.act_pay_money).isEnabled());

        // When opened from pay, a packet tap picks that packet: the packet screen finishes and its
        // result goes back to pay. There, 12 less the 3.0 packet shows -3元 and 9.0元 to pay.
        pay.findViewById(R.id.act_pay_redPacket_layout).performClick();
        IntentForResult pick = shadowOf(pay).getNextStartedActivityForResult();
        RedPacketActivity packets = open(RedPacketActivity.class, pick.intent);
        assertEquals(Arrays.asList("3.0 新用户红包"), packetRows(packets));
        row(packets, 0).findViewById(R.id.item_redPacket_bg).performClick();
        assertTrue(packets.isFinishing());
        shadowOf(pay).receiveResult(pick.intent, shadowOf(packets).getResultCode(), shadowOf(packets).getResultIntent());
        assertEquals("-3元 9.0元", text(pay, R.id.act_pay_redPacket) + " " + text(pay, R.id.act_pay_realPay));

        // Without WeChat installed, the tap only shows a toast; once it is marked installed, the
        // same tap sends a request.
        pay.findViewById(R.id.act_pay_btn).performClick();
        assertTrue(ShadowToast.showedToast("您还未安装微信客户端"));
        WXAPIFactory.setWXAppInstalled(true);
        pay.findViewById(R.id.act_pay_btn).performClick();
        TestEnv.waitFor("prepay", () -> !WXAPIFactory.getSentRequests().isEmpty());
        // The server records the payment as unpaid with need_pay 12.0, packet_money 3.0 and
        // real_pay 9.0, and the PayReq carries the same prepay_id. Pay stays open and the order
        // stays unpaid until WeChat answers.
        Map<String, Object> payment = BackendServer.payments().get(0);
        assertEquals("OD201603050001 12.0 3.0 9.0 unpaid", payment.get("order_number") + " " + payment.get("need_pay")
                + " " + payment.get("packet_money") + " " + payment.get("real_pay") + " " + payment.get("state"));
        PayReq req = (PayReq) WXAPIFactory.getSentRequests().get(0);
        assertEquals(payment.get("prepay_id"), req.prepayId);
        assertFalse(pay.isFinishing());
        assertEquals("待支付", text(details("OD201603050001"), R.id.order_details_payTV));

        // WeChat's answer comes as the WX_PAY_END broadcast with errCode 0, and idling the main
        // looper delivers it. Pay then shows success and finishes, and its result makes the
        // details screen show the paid amounts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MyReceiver.WX_PAY_END).putExtra("errCode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("支付成功"));
        assertTrue(pay.isFinishing());
        shadowOf(d).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("已支付 12.0元 3.0元 9.0元", text(d, R.id.order_details_payTV) + " " + text(d, R.id.order_detail_money)
                + " " + text(d, R.id.order_red_packet_money) + " " + text(d, R.id.order_net_pay));
    }

    /** J96 from the menu, and its rule page; a user without packets gets the empty view. */
    @Test
    public void menuOpensTheRedPackets() throws Exception {
        TestEnv.login(MOBILE, "secret1");
        // The login happens before the main screen starts.
        Activity main = AppStartTest.start();
        main.findViewById(R.id.menu_red_packet).performClick();
        RedPacketActivity page = open(RedPacketActivity.class, shadowOf(main).getNextStartedActivity());
        // The packets are read only once the adapter has been set.
        TestEnv.waitFor("packets", () -> ((RecyclerView) page.findViewById(R.id.act_redPacket_rv)).getAdapter() != null);
        assertEquals(Arrays.asList("3.0 新用户红包", "5.0 分享红包", "2.50 春节红包"), packetRows(page));
        assertEquals("有效期至2016-02-29", ((TextView) row(page, 2).findViewById(R.id.item_redPacket_time)).getText().toString());
        // When opened from the menu rather than from pay, a packet tap leaves the screen open.
        row(page, 0).findViewById(R.id.item_redPacket_bg).performClick();
        assertFalse(page.isFinishing());

        // The rule link opens LoadWebActivity2 with its title and URL passed as extras.
        page.findViewById(R.id.act_redPacket_explain).performClick();
        Intent rule = shadowOf(page).getNextStartedActivity();
        assertEquals(LoadWebActivity2.class.getName(), rule.getComponent().getClassName());
        assertEquals("红包使用规则 http://m.parcelhelp.example/help/redPacketRule", rule.getStringExtra("title") + " " + rule.getStringExtra("url"));

        // With NO_ORDERS logged in and an empty intent, the no-packet layout shows and the list
        // layout is hidden.
        TestEnv.login(NO_ORDERS, "secret1");
        RedPacketActivity none = open(RedPacketActivity.class, new Intent());
        TestEnv.waitFor("no packets", () -> none.findViewById(R.id.act_noRed_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.act_red_layout).getVisibility());
    }

    private static OrderListActivity orderList(String mobile, int count) {
        // Skips the login when the backend already has an id for this mobile.
        if (BackendServer.userId(mobile) == null) {
            TestEnv.login(mobile, "secret1");
        }
        // Opened with an empty intent, then held until the list shows exactly count rows.
        OrderListActivity list = open(OrderListActivity.class, new Intent());
        waitRows(list, count);
        return list;
    }

    private static OrderDetailsActivity details(String order) {
        // The login is always as MOBILE, so only that user's orders are opened here.
        if (BackendServer.userId(MOBILE) == null) {
            TestEnv.login(MOBILE, "secret1");
        }
        OrderDetailsActivity d = open(OrderDetailsActivity.class, new Intent().putExtra("order", order));
        // Details are read only once the order_details layout is visible.
        TestEnv.waitFor("details", () -> d.findViewById(R.id.order_details).getVisibility() == View.VISIBLE);
        return d;
    }

    private static List<String> waitRows(OrderListActivity list, int count) {
        // Waits for an exact count, then reads the rows anew for the caller.
        TestEnv.waitFor(count + " orders", () -> rows(list).size() == count);
        return rows(list);
    }

    /** Each row as "status firm". */
    private static List<String> rows(OrderListActivity list) {
        ListView lv = (ListView) list.findViewById(R.id.lv_sendexpress_history);
        List<String> rows = new ArrayList<>();
        // A missing adapter counts as zero rows. Each row is built through getView with no
        // recycled view, so rows that are off screen are read too.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            rows.add(text(row, R.id.tv_branch_item_status) + " " + text(row, R.id.tv_branch_item_firmname));
        }
        return rows;
    }

    /** Picks the title filter's entry. */
    private static void pick(OrderListActivity list, int entry) {
        // The filter is a popup opened from the title, and the item at entry in its list is
        // clicked.
        tap(list.findViewById(R.id.title_text_layout));
        ((ListView) latestPopup().getContentView().findViewById(R.id.my_popu_listview)).performItemClick(null, entry, entry);
    }

    private static PopupWindow latestPopup() {
        // The application's most recent popup, which is the one the preceding tap just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A click on a title-bar view, which takes one click a second. */
    private static void tap(View v) {
        // Idling one second of main-looper time before the click keeps the previous title-bar
        // click from blocking this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    private static View row(RedPacketActivity page, int i) {
        RecyclerView rv = (RecyclerView) page.findViewById(R.id.act_redPacket_rv);
        // A new holder of view type 0 is created and bound to position i, so the row comes from
        // the adapter whether or not it is laid out.
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** Each packet as "whole.fraction name". */
    private static List<String> packetRows(RedPacketActivity page) {
        List<String> rows = new ArrayList<>();
        // The count is read from the adapter on every pass. money1 and money2 are joined with no
        // space, so the third packet reads "2.50".
        for (int i = 0; i < ((RecyclerView) page.findViewById(R.id.act_redPacket_rv)).getAdapter().getItemCount(); i++) {
            View row = row(page, i);
            rows.add(text(row, R.id.item_redPacket_money1) + text(row, R.id.item_redPacket_money2) + " "
                    + text(row, R.id.item_redPacket_title));
        }
        return rows;
    }

    private static List<Integer> visibility(Activity a, int... ids) {
        List<Integer> list = new ArrayList<>();
        for (int id : ids) {
            // Visibilities come back in the order the ids were given.
            list.add(a.findViewById(id).getVisibility());
        }
        return list;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
