/*
 * Drives the scan-confirmation screen, the batch query screen and the clipboard screen through
 * Robolectric. The tests check that every number needs a brand before a query, that a batch shows
 * the statuses from the server and stores the numbers locally, and that a stored clipboard value
 * opens the clipboard screen when an activity comes back from the background. Each test builds its
 * screen with open, from an intent holding an ExpressInfo list, and answers brand requests with
 * pick, which runs the real brand list and taps the matching brand. Dialog and row texts are read
 * through the text helpers, and TestEnv.start and TestEnv.stop wrap every test.
 */
package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.entity.MyCustom;
import com.allanor.kuaidi.service.DBMgr;
import com.allanor.kuaidi.util.SharedHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.ExpressHandlers;

/** J32-J34: brands for scanned numbers, the batch query, and the clipboard screen. */
@RunWith(KuaidiTestRunner.class)
public class BatchJobsTest {

    /**
     * Application context for the intents built in open and for reaching DBMgr, taken from
     * Robolectric once for each test instance.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /** J32 */
    @Test
    public void everyScannedNumberNeedsABrandBeforeTheBatchQuery() {
        // Only the first of the three numbers has a brand, so the header counts all three while
        // the save press below finds two without one.
        QrcodeBatchActivity page = open(QrcodeBatchActivity.class, "data", info("368000000001", "sto"), info("D1000000001", null),
                info("D1000000002", null));
        assertEquals("请确认以下3个单号对应的公司是否正确", text(page, R.id.qrcode_text));
        page.findViewById(R.id.qrcode_save).performClick();
        assertEquals("您有2个单号没有选择对应的快递公司，请选择后查询", dialogText());

        ListView rows = (ListView) page.findViewById(R.id.qrcode_listView);
        // Tapping row 1, the first number without a brand, starts the brand list with type "rule";
        // pick's answer is fed back through receiveResult under that same request.
        shadowOf(rows).performItemClick(1);
        Intent firm = shadowOf(page).getNextStartedActivity();
        assertEquals("rule", firm.getStringExtra("type"));
        shadowOf(page).receiveResult(firm, Activity.RESULT_OK, pick(firm, "yt"));
        // A fresh adapter view for row 1 now shows the picked brand, and the next save press
        // counts one unbranded number instead of two.
        assertEquals("圆通速递", text(rows.getAdapter().getView(1, null, rows), R.id.item_qrcodeBatch_expressName));
        page.findViewById(R.id.qrcode_save).performClick();
        assertEquals("您有1个单号没有选择对应的快递公司，请选择后查询", dialogText());
        shadowOf(rows).performItemClick(2);
        firm = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(firm, Activity.RESULT_OK, pick(firm, "yt"));

        // The back button asks before discarding the scanned numbers; after its positive button
        // the page is still not finishing.
        page.findViewById(R.id.top_left_img).performClick();
        assertEquals("您将放弃查询已经扫描的单号？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.myDialog_positiveButton).performClick();
        assertFalse(page.isFinishing());

        // Once every row has a brand, save starts the batch screen with the list under "data" in
        // the original row order, compared as brand-number keys.
        page.findViewById(R.id.qrcode_save).performClick();
        Intent batch = shadowOf(page).getNextStartedActivity();
        assertEquals(BatchExpressNoActivity.class.getName(), batch.getComponent().getClassName());
        assertEquals(Arrays.asList("sto-368000000001", "yt-D1000000001", "yt-D1000000002"), keys((List<?>) batch.getSerializableExtra("data")));
    }

    /** J32 */
    @Test
    public void oneBrandForAllAndASingleNumberOpensItsResultPage() {
        // A single unbranded number; the right_text button picks one brand that is applied to the
        // rows.
        QrcodeBatchActivity page = open(QrcodeBatchActivity.class, "data", info("368000000001", null));
        page.findViewById(R.id.right_text).performClick();
        Intent firm = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(firm, Activity.RESULT_OK, pick(firm, "sto"));
        // With exactly one number, save opens the result page directly instead of the batch
        // screen, sending the brand as express_no and the number as order_number, and finishes
        // this page.
        page.findViewById(R.id.qrcode_save).performClick();
        Intent result = shadowOf(page).getNextStartedActivity();
        assertEquals(FindExpressResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("sto", result.getStringExtra("express_no"));
        assertEquals("368000000001", result.getStringExtra("order_number"));
        assertTrue(page.isFinishing());
    }

    /** J33 */
    @Test
    public void theBatchQueryShowsEachStatusAndKeepsTheNumbers() {
        // login returns the user id that ExpressHandlers.records is keyed by, so the server
        // records of this user can be counted below.
        String user = TestEnv.login("13812345678", "secret1");
        BatchExpressNoActivity page = open(BatchExpressNoActivity.class, "data", info("368000000001", "sto"), info("368000000002", "sto"));
        // Waits until the server holds two records for the user, and only then reads the status of
        // each number from page.infos.
        TestEnv.waitFor("the numbers on the server", () -> ExpressHandlers.records(user).size() == 2);
        assertEquals("delivering", page.infos.get(0).getStatus());
        assertEquals("signed", page.infos.get(1).getStatus());
        // Besides the server, the second number is found in the local DBMgr store under its number
        // and brand.
        assertNotNull(DBMgr.getInstance(app).findExpressInfo("368000000002", "sto"));

        ListView rows = (ListView) page.findViewById(R.id.act_batchExpressNo_listView);
        // Rows show the brand name, two spaces and the number; a signed number also shows the sign
        // mark and its last trace line.
        assertEquals("申通快递  368000000001", text(rows.getAdapter().getView(0, null, rows), R.id.item_batchExpress_express));
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_batchExpress_sign).getVisibility());
        assertEquals("已签收，签收人：本人", text(row, R.id.item_batchExpress_wuliu));

        // Tapping row 1 opens the result page with the whole two-item list and index_find 1, so it
        // starts on that number.
        shadowOf(rows).performItemClick(1);
        Intent result = shadowOf(page).getNextStartedActivity();
        assertEquals(FindExpressResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("index_find", -1));
        assertEquals(2, ((List<?>) result.getSerializableExtra("list")).size());
    }

    /**
     * J34. Nothing in the app writes SharedHelper's clipboardvalue; the test writes it as that
     * writer would, then a base activity comes back from the background.
     */
    @Test
    public void copiedNumbersOpenTheClipboardScreenOnReturn() {
        // Two entries in the JSON the clipboard screen reads: one with brand code and name, one
        // with only a number.
        SharedHelper.getInstance().setString("clipboardvalue", "[{\"expressNo\":\"368000000001\",\"expressCode\":\"sto\","
                + "\"expressName\":\"申通快递\"},{\"expressNo\":\"D1000000001\"}]");
        ActivityController<FindExpressRuleActivity> host = Robolectric.buildActivity(FindExpressRuleActivity.class).setup();
        // Pausing, stopping and restarting the host acts as a return from the background, and the
        // stored value is acted on at that point.
        host.pause().stop().restart();
        Intent clip = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(ExpressClipBoardActivity.class.getName(), clip.getComponent().getClassName());

        ExpressClipBoardActivity page = Robolectric.buildActivity(ExpressClipBoardActivity.class, clip).setup().get();
        ListView rows = (ListView) page.findViewById(R.id.dialog_copy_listView);
        // Row 1 is the entry without a brand; picking yt fills it in.
        shadowOf(rows).performItemClick(1);
        Intent firm = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(firm, Activity.RESULT_OK, pick(firm, "yt"));
        assertEquals("圆通速递", text(rows.getAdapter().getView(1, null, rows), R.id.item_dialog_copy_expressName));

        // Confirming starts the batch screen with both entries and empties the stored clipboard
        // value, so a later return does not open the screen again.
        page.findViewById(R.id.dilog_copy_right).performClick();
        Intent batch = shadowOf(page).getNextStartedActivity();
        assertEquals(BatchExpressNoActivity.class.getName(), batch.getComponent().getClassName());
        assertEquals(Arrays.asList("sto-368000000001", "yt-D1000000001"), keys((List<?>) batch.getSerializableExtra("data")));
        assertEquals("", SharedHelper.getInstance().getString("clipboardvalue"));

        // A single entry passed as "array" goes straight to the result page instead of the batch
        // screen.
        page = open(ExpressClipBoardActivity.class, "array", info("368000000001", "sto"));
        page.findViewById(R.id.dilog_copy_right).performClick();
        Intent result = shadowOf(page).getNextStartedActivity();
        assertEquals(FindExpressResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("368000000001", result.getStringExtra("order_number"));
    }

    /**
     * Wraps the infos in an ArrayList, which is Serializable, and stores it under the given extra
     * key. It then creates, starts and resumes the activity and runs the main looper for one
     * second, so work the screen posts has run before its views are read.
     */
    private <T extends Activity> T open(Class<T> type, String extra, ExpressInfo... infos) {
        Intent intent = new Intent(app, type).putExtra(extra, new ArrayList<ExpressInfo>(Arrays.asList(infos)));
        T page = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    /**
     * Builds a number with an optional brand code; a null code leaves the row still needing a
     * brand.
     */
    private static ExpressInfo info(String no, String code) {
        ExpressInfo e = new ExpressInfo();
        e.setExpressNo(no);
        e.setExpressCode(code);
        return e;
    }

    /**
     * Turns the infos into "code-number" strings so order and brand can be checked in one
     * assertEquals; for example, sto with 368000000001 gives "sto-368000000001".
     */
    private static List<String> keys(List<?> infos) {
        List<String> keys = new ArrayList<String>();
        for (Object o : infos) {
            keys.add(((ExpressInfo) o).getExpressCode() + "-" + ((ExpressInfo) o).getExpressNo());
        }
        return keys;
    }

    /** Runs the brand list the page opened and taps the brand; returns the list's result. */
    private static Intent pick(Intent request, String code) {
        // The request intent is used unchanged, so the brand list sees the same extras, such as
        // type, as when the page starts it.
        ExpressFirmActivity firm = Robolectric.buildActivity(ExpressFirmActivity.class, request).setup().get();
        ListView list = (ListView) firm.findViewById(R.id.lv_expressfirm);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only MyCustom items carry a brand code, so other adapter items are skipped; if
            // nothing matches, no click happens and the result-code assertion fails.
            if (item instanceof MyCustom && code.equals(((MyCustom) item).getExpressCode())) {
                shadowOf(list).performItemClick(i);
                break;
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(firm).getResultCode());
        return shadowOf(firm).getResultIntent();
    }

    private static String dialogText() {
        // Reads the message of the most recent dialog, so it has to be called right after the
        // action that shows that dialog.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.myDialog_text);
    }

    private static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
