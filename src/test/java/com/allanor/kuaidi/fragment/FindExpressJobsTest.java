/*
 * Exercises the express lookup tab that the main activity shows at start. Numbers are saved into
 * the app's local database, and server records are registered through ExpressHandlers. saved
 * writes an ExpressInfo to finalDB before the activity is built, so the fragment finds it when it
 * opens. rows flattens the adapter into strings: header rows as their text, number rows as
 * headline plus the visible trace line after " | ". Whole lists can then be compared at once. menu
 * and longPress drive the title popup and the row dialogs, and each idles or settles the main
 * looper so posted work lands before the next read.
 */
package com.allanor.kuaidi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.activity.BaseApplication;
import com.allanor.kuaidi.activity.FindExpressResultActivity;
import com.allanor.kuaidi.activity.LoginActivity;
import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.service.DBMgr;
import com.allanor.kuaidi.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ExpressHandlers;

/** The 查件 tab: the local lists, their sync with the server, delete, remark and copy (J1-J8). */
@RunWith(KuaidiTestRunner.class)
public class FindExpressJobsTest {

    /**
     * Set by open and read by every helper; tab stays null if no FindExpressFragment is among the
     * child fragments.
     */
    private SlidingMenuActivity main;
    private FindExpressFragment tab;

    @Before
    public void setUp() {
        // Every test starts from the environment TestEnv.start sets up; saved records and logins
        // happen after it.
        TestEnv.start();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /** A number looked up earlier on this device, as the result page saves it. */
    static ExpressInfo saved(String brand, String no, String status, String userId, String time) {
        // Only the fields set here are filled; the display name is derived from the brand code
        // through AllInterface.getExpressNoStr.
        ExpressInfo e = new ExpressInfo();
        e.setExpressCode(brand);
        e.setExpressNo(no);
        e.setExpressName(com.allanor.kuaidi.util.AllInterface.getExpressNoStr(brand));
        // The status decides the group: delivering rows go under the first header, other unsigned
        // statuses under the second, and signed ones go to the signed list.
        e.setStatus(status);
        e.setUserId(userId);
        e.setTime(time);
        // Written straight to the local database, bypassing the result page, so it must run before
        // open for the fragment to list it.
        BaseApplication.getInstance().finalDB.save(e);
        return e;
    }

    private void open() {
        main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
        // Lets the fragment's first load finish before its list is read.
        TestEnv.settle(300);
        // Keeps the last FindExpressFragment found without switching tabs, since this tab is
        // already the one shown at start.
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof FindExpressFragment) {
                tab = (FindExpressFragment) f;
            }
        }
    }

    private ListView list() {
        return (ListView) tab.getView().findViewById(R.id.lv_findexpress_history);
    }

    /** What the list shows: each row's headline (remark, or brand and number) and its trace line. */
    private List<String> rows() {
        // Runs pending main-looper work first, so adapter changes posted by callbacks show in the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            // Header rows lack the remark view and are plain TextViews, so their text is taken
            // whole.
            if (v.findViewById(R.id.tv_findexpress_rule_item_remark) == null) {
                rows.add(((TextView) v).getText().toString());
            } else {
                // The view named md5 holds the trace line, which is appended only when it is
                // visible.
                TextView md5 = v.findViewById(R.id.tv_findexpress_rule_item_md5);
                rows.add(((TextView) v.findViewById(R.id.tv_findexpress_rule_item_remark)).getText()
                        + (md5.getVisibility() == View.VISIBLE ? " | " + md5.getText() : ""));
            }
        }
        return rows;
    }

    /**
     * Returns the first row whose text contains no as a substring; a missing number fails with the
     * rows listed.
     */
    private int rowOf(String no) {
        List<String> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(no)) {
                return i;
            }
        }
        throw new AssertionError(no + " not in " + rows);
    }

    /**
     * Returns the empty-list message while the no-data layout is visible, and an empty string
     * otherwise.
     */
    private String empty() {
        View layout = tab.getView().findViewById(R.id.express_noFind_layout);
        return layout.getVisibility() == View.VISIBLE
                ? ((TextView) tab.getView().findViewById(R.id.express_noFind_text)).getText().toString() : "";
    }

    /** Opens the title menu (▼) and picks an entry. */
    private void menu(String entry) {
        // The title text opens the popup. Every entry whose text equals entry is clicked, and an
        // unknown entry clicks nothing.
        tab.getView().findViewById(R.id.fragment_text_layout).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = pop.getContentView().findViewById(R.id.my_popu_listview);
        for (int i = 0; i < lv.getCount(); i++) {
            if (entry.equals(lv.getItemAtPosition(i))) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            }
        }
        // Gives the chosen list time to reload before the caller reads it.
        TestEnv.settle(200);
    }

    /** Long-presses the row of no and picks an entry of its menu. */
    private void longPress(String no, int entry) {
        int row = rowOf(no);
        // Calls the long-click listener directly with a null view, then clicks the dialog button
        // whose id is entry.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, row, row);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expects delivering rows under the first header, other unsigned rows under the second, the
     * signed number left out, and header counts matching their rows.
     */
    @Test
    public void startShowsTheUnsignedNumbersGroupedAndARowOpensItsPage() {
        saved("sto", "368000000001", "delivering", "", "2016-03-02 08:00:00");
        saved("zt", "758000000001", "sending", "", "2016-03-02 09:00:00");
        saved("sto", "368000000002", "", "", "2016-03-01 09:00:00");
        saved("ems", "EA123456789CN", "signed", "", "2016-03-01 10:00:00");
        open();
        assertEquals(Arrays.asList("今日将派送：1件", "申通快递  368000000001", "其他在途件：2件", "中通快递  758000000001",
                "申通快递  368000000002"), rows());

        int row = rowOf("368000000002");
        // Row 4 is the third number once the two headers are skipped, so the page gets index_find
        // 2.
        list().performItemClick(null, row, row);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FindExpressResultActivity.class.getName(), started.getComponent().getClassName());
        // The extra named express_no carries the brand code, here sto, and not the number.
        assertEquals("sto", started.getStringExtra("express_no"));
        assertEquals(2, started.getIntExtra("index_find", -1));
    }

    /** The only unsigned number is opened (a page with neighbours may hear their status first). */
    @Test
    public void anOpenedNumberMovesToTheSignedListWhenItsTraceSaysSo() {
        // Opening the result page for the only unsigned number leads to its trace being reported
        // as signed.
        saved("sto", "368000000002", "", "", "2016-03-01 09:00:00");
        saved("ems", "EA123456789CN", "signed", "", "2016-03-01 10:00:00");
        saved("yt", "D1000000001", "签收", "", "2016-02-01 10:00:00");
        saved("sf", "SF1000000001", "已签收", "", "2016-03-01 11:00:00");
        open();
        int row = rowOf("368000000002");
        list().performItemClick(null, row, row);
        TestEnv.deliver(FindExpressResultActivity.class, shadowOf(main).getNextStartedActivity());
        // Once the trace says signed, the number leaves the unsigned list without a manual
        // refresh.
        TestEnv.waitFor("signed", () -> !rows().toString().contains("368000000002"));
        menu("已签收");
        // The statuses signed, 签收 and 已签收 all count as signed. The number just opened shows its
        // trace first, and the other three follow in descending saved time.
        assertEquals(Arrays.asList("申通快递  368000000002 | 已签收，签收人：本人", "顺丰速运  SF1000000001 | 已签收",
                "EMS  EA123456789CN | 已签收", "圆通速递  D1000000001 | 已签收"), rows());
    }

    @Test
    public void loggedOutWithNoNumbersSaysSoAndTheSignedTabAsksToLogIn() {
        // A logged-out start with no numbers shows the empty message.
        open();
        assertEquals("暂时没有单号！", empty());
        // Pulling down while logged out opens the login dialog instead of syncing.
        TestEnv.pull(list(), 400);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.et_login_Account) != null);
        menu("已签收");
        // The signed list asks a logged-out user to log in, and batch delete refuses with nothing
        // to delete.
        assertEquals("暂时没有单号，\n请登录后查看！", empty());
        menu("批量删除");
        assertTrue(ShadowToast.showedToast("没有可删除的单号！"));
    }

    @Test
    public void pullingDownLoadsTheServerRecordsWithTheirLastTraceAndSignedOnesOnTheirTab() {
        // TestEnv.login returns the user id that the server records are keyed by; each record is
        // given as brand code, a dash, then the number.
        String user = TestEnv.login("13900001111", "secret1");
        ExpressHandlers.addRecords(user, "sto-368000000001", "sto-368000000002", "zt-758000000001");
        open();
        // A positive distance pulls down and reloads from the server.
        TestEnv.pull(list(), 400);
        TestEnv.waitFor("records", () -> rows().toString().contains("快件已到达杭州中转部"));
        assertEquals(Arrays.asList("今日将派送：1件", "申通快递  368000000001 | 王师傅 正在派件，网点电话 电话:021-64000001",
                "其他在途件：1件", "中通快递  758000000001 | 快件已到达杭州中转部"), rows());
        // The sync also writes the trace status back into the local database.
        assertEquals("delivering", DBMgr.getInstance().findExpressInfo("368000000001", "sto").getStatus());

        menu("已签收");
        // The signed server record appears only on the signed list, and is loaded when that list
        // is chosen.
        TestEnv.waitFor("signed records", () -> rows().toString().contains("368000000002"));
        assertEquals(Arrays.asList("申通快递  368000000002 | 已签收"), rows());
    }

    /** J2: pages of 20; pulling up at the list's end brings the next page, and once none is left says so. */
    @Test
    public void pullingUpLoadsTheNextPageUntilNoneIsLeft() {
        String user = TestEnv.login("13900001111", "secret1");
        // Builds 23 records, yd-1000000001 through yd-1000000023; %02d keeps each number the same
        // length.
        String[] records = new String[23];
        for (int i = 0; i < records.length; i++) {
            records[i] = String.format("yd-10000000%02d", i + 1);
        }
        ExpressHandlers.addRecords(user, records);
        open();
        // The first pull down loads 20 records; pulling up with -400 fetches the remaining 3.
        TestEnv.pull(list(), 400);
        TestEnv.waitFor("first page", () -> rows().contains("其他在途件：20件"));
        TestEnv.pull(list(), -400);
        TestEnv.waitFor("second page", () -> rows().contains("其他在途件：23件"));
        // No end-of-data toast yet, because the second page still had records.
        assertFalse(ShadowToast.showedToast("没有更多的数据啦！"));
        TestEnv.pull(list(), -400);
        TestEnv.settle(300);
        // Only a third pull, finding nothing left, shows the end-of-data toast.
        assertTrue(ShadowToast.showedToast("没有更多的数据啦！"));
    }

    @Test
    public void batchDeleteRemovesTheTickedNumbersHereAndOnTheServer() {
        String user = TestEnv.login("13900001111", "secret1");
        saved("sto", "368000000001", "delivering", user, "2016-03-02 08:00:00");
        saved("zt", "758000000001", "sending", user, "2016-03-02 09:00:00");
        ExpressHandlers.addRecords(user, "sto-368000000001", "zt-758000000001");
        open();
        menu("批量删除");
        int row = rowOf("758000000001");
        // In batch mode a tap ticks a row instead of opening it, and the bar counts the ticked
        // rows.
        list().performItemClick(null, row, row);
        assertEquals("已选1项", ((TextView) tab.getView().findViewById(R.id.top_layout2_text)).getText().toString());
        // The delete button belongs to the main activity's layout, so it is found on main.
        main.findViewById(R.id.findExpress_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("删除后将不可恢复,请确认？", ((TextView) confirm.findViewById(R.id.myDialog_text)).getText().toString());
        // The negative button is the one that confirms the delete in this dialog.
        confirm.findViewById(R.id.myDialog_negativeButton).performClick();
        TestEnv.waitFor("deleted", () -> ShadowToast.showedToast("删除成功!"));
        // The ticked number is gone from the server, from the local database and from the list.
        // Its header now counts 0.
        assertEquals(Arrays.asList("sto-368000000001"), ExpressHandlers.records(user));
        assertEquals(null, DBMgr.getInstance().findExpressInfo("758000000001", "zt"));
        assertEquals(Arrays.asList("今日将派送：1件", "申通快递  368000000001", "其他在途件：0件"), rows());
    }

    @Test
    public void longPressDeletesOneNumberAndCopiesOne() {
        String user = TestEnv.login("13900001111", "secret1");
        saved("sto", "368000000001", "delivering", user, "2016-03-02 08:00:00");
        saved("zt", "758000000001", "sending", user, "2016-03-02 09:00:00");
        ExpressHandlers.addRecords(user, "sto-368000000001", "zt-758000000001");
        open();
        // Copy puts the bare number on the clipboard and shows a toast.
        longPress("758000000001", R.id.dialog_delete_copy);
        assertTrue(ShadowToast.showedToast("复制成功"));
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("758000000001", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Delete on one row removes it here and on the server without a confirm step.
        longPress("368000000001", R.id.dialog_delete_delete);
        TestEnv.waitFor("deleted", () -> !rows().toString().contains("368000000001"));
        assertEquals(Arrays.asList("zt-758000000001"), ExpressHandlers.records(user));
        assertEquals(null, DBMgr.getInstance().findExpressInfo("368000000001", "sto"));
    }

    @Test
    public void longPressRemarkIsShownAndSentOrAsksToLogIn() {
        saved("zt", "758000000001", "sending", "", "2016-03-02 09:00:00");
        open();
        // Remarking while logged out starts LoginActivity instead of opening the remark dialog.
        longPress("758000000001", R.id.dialog_delete_remark);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        String user = TestEnv.login("13900001111", "secret1");
        longPress("758000000001", R.id.dialog_delete_remark);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_remarks_edit)).setText("给妈妈的礼物");
        // The remark is sent to the server, shown as the row's headline and stored locally under
        // getRemak.
        dialog.findViewById(R.id.dialog_remarks_submit).performClick();
        TestEnv.waitFor("remark sent", () -> "给妈妈的礼物".equals(ExpressHandlers.remark(user, "zt", "758000000001")));
        assertTrue(rows().contains("给妈妈的礼物"));
        assertEquals("给妈妈的礼物", DBMgr.getInstance().findExpressInfo("758000000001", "zt").getRemak());
    }

    @Test
    public void loginSendsTheNumbersLookedUpBeforeAndReloadsTheList() {
        saved("sto", "368000000001", "delivering", "", "2016-03-02 08:00:00");
        open();
        String user = TestEnv.login("13900001111", "secret1");
        // The login broadcast uploads numbers saved while logged out, stamps them with the user id
        // and reloads the list with traces.
        Utility.sendLoginBroadcast(main);
        TestEnv.waitFor("reloaded", () -> rows().toString().contains("正在派件"));
        assertEquals(Arrays.asList("sto-368000000001"), ExpressHandlers.records(user));
        assertEquals(user, DBMgr.getInstance().findExpressInfo("368000000001", "sto").getUserId());
    }
}
