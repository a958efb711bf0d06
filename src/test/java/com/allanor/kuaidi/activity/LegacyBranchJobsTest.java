/*
 * Robolectric tests that drive the older branch and order screens through their public handler
 * methods and views, against the backend that TestEnv starts before each test and stops after it.
 * Each flow passes the intent one screen started into the next screen, so a step must run only
 * after the screen before it has started its activity. Results that arrive asynchronously are
 * awaited with TestEnv.waitFor before texts, toasts or backend answers are checked. Helpers at the
 * end build the aging screen's intent, walk SelectCountyActivity one level at a time, and read
 * list rows back as plain strings.
 */
package com.allanor.kuaidi.activity;

import static com.allanor.kuaidi.TestEnv.open;
import static com.allanor.kuaidi.activity.Legacy.popup;
import static com.allanor.kuaidi.activity.Legacy.tap;
import static com.allanor.kuaidi.activity.Legacy.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.adapter.MessageToOrderdetailAdapter;
import com.allanor.kuaidi.entity.OrderInfo;
import com.allanor.kuaidi.util.SharedHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** J126, J130-J135: transit times, branches, orders to a branch, the old order list, a message on a number, a cancel. */
@RunWith(KuaidiTestRunner.class)
public class LegacyBranchJobsTest {

    /**
     * The login used by most tests; the order screen is expected to prefill it as the contact
     * number, and the message screen to show it.
     */
    private static final String MOBILE = "13900001111";

    @Before
    public void setUp() {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /** J126: the destination picked in SelectCountyActivity, then the days left counted from the last record. */
    @Test
    public void agingFromTheBranchToThePickedCounty() {
        // The extras say 26 hours have elapsed, shown as 1 day and 2 hours; the record is stamped
        // two hours before now.
        ActivityController<FindExpressAgingActivity> c = aging("sto", 2);
        FindExpressAgingActivity page = c.get();
        assertEquals("耗时1天2时", text(page, R.id.tv_time_now));
        // The picker is started with a plain intent, not for a result, so the picked county
        // reaches the page only through what SelectCountyActivity stores; the page reads it again
        // on resume, hence the pause and resume.
        page.selectaddress(null);
        assertTrue(pickArea(shadowOf(page).getNextStartedActivity(), "浙江", "杭州市", "西湖区").isFinishing());
        c.pause().resume();
        // The remaining time is fetched asynchronously, so the test waits for the stop text before
        // it joins the county, the time and the message.
        TestEnv.waitFor("aging", () -> text(page, R.id.tv_time_stop).length() > 0);
        assertEquals("西湖区 还需1-2天 你的快件还需1-2天到达!", text(page, R.id.bt_agingfind_stop) + " "
                + text(page, R.id.tv_time_stop) + " " + text(page, R.id.tv_aging_message));

        // A record 72 hours old on zt is expected to read as delayed, and ems is expected to have
        // no data; in that case the no-data message must appear without the failure toast.
        assertEquals("快件延误", result(aging("zt", 72)));
        assertEquals("暂无时效数据", result(aging("ems", 2)));
        assertFalse(ShadowToast.showedToast("对不起,数据获取失败!"));
        // With the state delivering, the stop text is expected to be set at once, with no county
        // picked and no wait.
        assertEquals("即将到达", text(open(FindExpressAgingActivity.class, new Intent().putExtra("state", "delivering")),
                R.id.tv_time_stop));
    }

    /** J131 → J133 → J130: areas and address, the branches with prices and days, an order to one, in the order list. */
    @Test
    public void branchPickedForTheAddressTakesTheOrder() {
        // Login comes first because the order screen fills its call field from the logged-in
        // number.
        TestEnv.login(MOBILE, "secret1");
        SendExpressAddAddressActivity add = open(SendExpressAddAddressActivity.class, new Intent());
        // area() runs the picker for a result and hands the picked area back, so each field shows
        // only the county name.
        area(add, R.id.tv_sendexpress_send, "上海", "上海市", "徐汇区");
        area(add, R.id.tv_sendexpress_pickup, "浙江", "杭州市", "西湖区");
        assertEquals("徐汇区 西湖区", text(add, R.id.tv_sendexpress_send) + " " + text(add, R.id.tv_sendexpress_pickup));
        ((EditText) add.findViewById(R.id.et_sendexpress_send)).setText("漕溪北路88号");
        // Submitting looks up branches asynchronously, so the branch screen's intent is awaited
        // before it is taken.
        add.submit(null);
        TestEnv.waitFor("branches", () -> shadowOf(add).peekNextStartedActivity() != null);

        SelectBranchActivity branches = open(SelectBranchActivity.class, shadowOf(add).getNextStartedActivity());
        ListView lv = (ListView) branches.findViewById(R.id.lv_findbranch_result);
        // Two branches serve 徐汇区 to 西湖区; the one at index 1 is the Yunda branch, with its price
        // per kilogram and its days.
        assertEquals(2, lv.getAdapter().getCount());
        View yd = lv.getAdapter().getView(1, null, lv);
        assertEquals("韵达快递徐汇网点 物品首重￥8/kg     续重￥4/kg 3天", text(yd, R.id.tv_findexpresshistory_item_firmname)
                + " " + text(yd, R.id.tv_time_wupin) + " " + text(yd, R.id.one_day));
        // The item's send button starts the order screen for a result, carrying the branch phone
        // and the county id.
        yd.findViewById(R.id.bt_sendexpress_branch_item).performClick();
        Intent info = shadowOf(branches).getNextStartedActivityForResult().intent;
        assertEquals("021-64000002 310104", info.getStringExtra("firm_call") + " " + info.getStringExtra("county_id"));

        FindBranchExpressInfoActivity order = open(FindBranchExpressInfoActivity.class, info);
        assertEquals(MOBILE + " 漕溪北路88号", text(order, R.id.et_findbranch_sendexpress_call) + " "
                + text(order, R.id.tv_findbranch_sendexpress_address));
        // The first submit has no name and must only toast; the second, with a name, finishes the
        // screen once the order is stored.
        order.submit(null);
        assertTrue(ShadowToast.showedToast("请输入你的姓名!"));
        ((EditText) order.findViewById(R.id.et_findbranch_sendexpress_name)).setText("李雷");
        order.submit(null);
        TestEnv.waitFor("ordered", order::isFinishing);
        assertTrue(ShadowToast.showedToast("订单提交成功,请等待处理!"));
        // The list held five orders at start, so six are expected now, with the new pending order
        // first.
        assertEquals("待受理 网点：韵达快递徐汇网点", rows(history(6)).get(0));
    }

    /** J132: the area's branches, then those serving a typed address (whose send icon orders, J133), then a brand with none. */
    @Test
    public void findBranchByAreaAddressAndBrand() {
        TestEnv.login(MOBILE, "secret1");
        ActivityController<FindBranchActivity> c = Robolectric.buildActivity(FindBranchActivity.class, new Intent()).setup();
        FindBranchActivity page = c.get();
        // As with the aging screen, the picked area reaches the page through stored values, so the
        // page is paused and resumed to load the three branches.
        page.selectcity(null);
        pickArea(shadowOf(page).getNextStartedActivity(), "上海", "上海市", "徐汇区");
        c.pause().resume();
        assertEquals(Arrays.asList("申通快递徐汇分部", "中通快递天钥桥路点", "韵达快递徐汇网点"), branches(page, 3));

        // The address typed in the dialog contains a space, and the order intent is expected to
        // carry it without the space: "天钥桥路 50号" becomes "天钥桥路50号".
        page.editaddress(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.address)).setText("天钥桥路 50号");
        dialog.findViewById(R.id.bt_dialog_findbranch).performClick();
        assertEquals(Arrays.asList("中通快递天钥桥路点", "韵达快递徐汇网点"), branches(page, 2));
        ListView lv = (ListView) page.findViewById(R.id.lv_branchresult);
        // The icon on row 1 orders from the Yunda branch, so firm_id 3103 and the address are
        // expected in the started intent.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_findexpresshistory_item).performClick();
        Intent order = shadowOf(page).getNextStartedActivity();
        assertEquals(FindBranchExpressInfoActivity.class.getName() + " 天钥桥路50号 3103", order.getComponent().getClassName()
                + " " + order.getStringExtra("address") + " " + order.getStringExtra("firm_id"));

        // Stored brand settings with the choose flag set to "true" limit the search to that brand
        // on the next resume, leaving one EMS entry.
        SharedHelper.getInstance().setExpress("ems");
        SharedHelper.getInstance().setExpressfirmname("EMS");
        SharedHelper.getInstance().setIschooseexpress("true");
        c.pause().resume();
        assertEquals(Arrays.asList("EMS全国统一电话"), branches(page, 1));
    }

    /** J130: the list filtered by state; picked orders deleted on the server. */
    @Test
    public void oldOrderListFiltersAndDeletes() {
        TestEnv.login(MOBILE, "secret1");
        SendExpressHistoryActivity page = history(5);
        // The title bar opens a popup filter menu; position 1 keeps only the canceled order, and
        // position 3 must show the list again so rows 2 and 3 can be picked.
        tap(page.findViewById(R.id.title_text_layout));
        ListView menu = (ListView) popup().findViewById(R.id.my_popu_listview);
        menu.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("已取消 快递员：赵师傅"), rows(page));
        menu.performItemClick(null, 3, 3);

        // The right title text switches the list into selection mode, where item clicks pick rows
        // for the delete button.
        tap(page.findViewById(R.id.right_text));
        ListView lv = (ListView) page.findViewById(R.id.lv_sendexpress_history);
        lv.performItemClick(null, 2, 2);
        lv.performItemClick(null, 3, 3);
        page.findViewById(R.id.sendexpress_delete).performClick();
        TestEnv.waitFor("deleted", () -> ShadowToast.showedToast("删除成功!"));
        // Two of the five orders were deleted on the server, so a fresh list must hold 5 − 2 = 3.
        history(3);
    }

    /** J134: a message about an express number starts a thread in the user's messages. */
    @Test
    public void messageOnAnExpressNumber() {
        TestEnv.login(MOBILE, "secret1");
        MessageToExpressNoActivity page = open(MessageToExpressNoActivity.class, new Intent().putExtra("expressCode", "sto")
                .putExtra("expressNo", "368000000001").putExtra("expressName", "申通快递"));
        assertEquals("申通快递    368000000001 " + MOBILE, text(page, R.id.act_message_expressNo) + " "
                + text(page, R.id.act_message_mobile));
        EditText content = (EditText) page.findViewById(R.id.act_message_content);
        // Text this short must keep submit disabled; the longer text enables it.
        content.setText("太短了");
        assertFalse(page.findViewById(R.id.act_message_submit).isEnabled());
        content.setText("快件三天没有动静了，请帮忙查一下");
        page.findViewById(R.id.act_message_submit).performClick();
        TestEnv.waitFor("sent", page::isFinishing);
        assertTrue(ShadowToast.showedToast("留言成功.."));
        // The backend's last answer to the add-message request is expected to be the code 0.
        assertEquals(Integer.valueOf(0), BackendServer.lastAnswer("liuyan/add"));
    }

    /**
     * J135: the adapter's cancel. Its getView is empty, so nothing binds the cancel
     * button: the test calls cancel() with the status view and button that getView would bind.
     */
    @Test
    public void orderCanceledFromTheOldMessageScreen() throws Exception {
        // Login is needed so that the canceled order later shows in this user's list.
        TestEnv.login(MOBILE, "secret1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextView status = new TextView(host);
        Button button = new Button(host);
        // Both adapters share one status view and one button, so the checks below see what the
        // successful cancel set; one of the two numbers is expected to fail with the failure
        // toast.
        for (String number : new String[] { "OD201603030003", "OD201603050001" }) {
            OrderInfo info = new OrderInfo();
            info.setOrder_number(number);
            MessageToOrderdetailAdapter adapter = new MessageToOrderdetailAdapter(host, new ArrayList<>(), info, null);
            set(adapter, "tv_status", status);
            set(adapter, "bt_cancel", button);
            Method cancel = MessageToOrderdetailAdapter.class.getDeclaredMethod("cancel");
            cancel.setAccessible(true);
            cancel.invoke(adapter);
        }
        TestEnv.waitFor("canceled", () -> "已取消".equals(status.getText().toString()));
        assertTrue(ShadowToast.showedToast("订单取消失败."));
        // After the cancel, the button must be hidden and the host activity's result set to
        // RESULT_OK.
        assertEquals(View.GONE + " " + Activity.RESULT_OK, button.getVisibility() + " " + shadowOf(host).getResultCode());
        assertEquals("已取消 快递员：王师傅", rows(history(5)).get(0));
    }

    /**
     * The record's time is hoursAgo hours before now, e.g. 2 gives 7,200,000 ms earlier; the long
     * literal makes the product long before it is subtracted.
     */
    private static ActivityController<FindExpressAgingActivity> aging(String brand, int hoursAgo) {
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L));
        // Every aging screen gets the same state, area, 26 elapsed hours and branch 3101, so only
        // the brand and the record's age differ between calls.
        Intent i = new Intent().putExtra("state", "sending").putExtra("current_area", "上海市徐汇区").putExtra("elapsed_time", "26")
                .putExtra("object", "3101").putExtra("record", at + " 快件已从上海转运中心发出").putExtra("express", brand)
                .putExtra("order_number", "368000000001");
        return Robolectric.buildActivity(FindExpressAgingActivity.class, i).setup();
    }

    /** The stop text (or the message when there is none) after 西湖区 is stored as SelectCountyActivity stores it. */
    private static String result(ActivityController<FindExpressAgingActivity> c) {
        // Storing the county id and name the way SelectCountyActivity stores them, then resuming,
        // repeats the pick without opening the picker.
        SharedHelper.getInstance().setIsAgingprediction_id("330106");
        SharedHelper.getInstance().setIsAgingprediction_county("西湖区");
        c.pause().resume();
        // A case with no data leaves the stop text empty and shows a message starting with 暂无, so
        // either outcome ends the wait.
        TestEnv.waitFor("aging", () -> !text(c.get(), R.id.tv_time_stop).isEmpty()
                || text(c.get(), R.id.tv_aging_message).startsWith("暂无"));
        return text(c.get(), R.id.tv_time_stop).isEmpty() ? text(c.get(), R.id.tv_aging_message) : text(c.get(), R.id.tv_time_stop);
    }

    /** Taps the view that picks an area for a result, picks the names, and hands the result back. */
    private static void area(Activity page, int view, String... names) {
        page.findViewById(view).performClick();
        IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        SelectCountyActivity county = pickArea(pick.intent, names);
        // The picker's result intent is passed back to the page as its activity result with
        // RESULT_OK, as the system would do.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(county).getResultIntent());
    }

    /** Taps the names, one level after the other, in SelectCountyActivity. */
    private static SelectCountyActivity pickArea(Intent intent, String... names) {
        // Each row holds up to three names in three cells, and each click replaces the list with
        // the next level, so the adapter is read again for every name.
        SelectCountyActivity page = open(SelectCountyActivity.class, intent);
        ListView lv = (ListView) page.findViewById(R.id.lv_selectcounty);
        for (String name : names) {
            TextView cell = null;
            for (int i = 0; cell == null && i < lv.getAdapter().getCount(); i++) {
                View row = lv.getAdapter().getView(i, null, lv);
                for (int id : new int[] { R.id.tv_selectcounty_item_one, R.id.tv_selectcounty_item_two, R.id.tv_selectcounty_item_three }) {
                    if (name.equals(text(row, id))) {
                        cell = (TextView) row.findViewById(id);
                    }
                }
            }
            // A name found in no cell leaves cell null, and this click then throws, failing the
            // test.
            cell.performClick();
        }
        return page;
    }

    private static List<String> branches(FindBranchActivity page, int count) {
        ListView lv = (ListView) page.findViewById(R.id.lv_branchresult);
        // The wait needs the exact count, not just a set adapter, because the list is filled
        // asynchronously and may first show an older result.
        TestEnv.waitFor(count + " branches", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(text(lv.getAdapter().getView(i, null, lv), R.id.tv_findexpresshistory_item_firmname));
        }
        return names;
    }

    /**
     * The list is opened fresh each time and loads asynchronously, so it is awaited until it holds
     * exactly count rows.
     */
    private static SendExpressHistoryActivity history(int count) {
        SendExpressHistoryActivity page = open(SendExpressHistoryActivity.class, new Intent());
        TestEnv.waitFor(count + " orders", () -> rows(page).size() == count);
        return page;
    }

    /** Each row as "status firm". */
    private static List<String> rows(SendExpressHistoryActivity page) {
        ListView lv = (ListView) page.findViewById(R.id.lv_sendexpress_history);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Rows are reduced to "status firm" strings so tests can compare them directly.
            rows.add(text(row, R.id.tv_branch_item_status) + " " + text(row, R.id.tv_branch_item_firmname));
        }
        return rows;
    }

    /**
     * Only fields declared in the object's own class are found, not inherited ones.
     */
    private static void set(Object o, String field, Object value) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }
}
