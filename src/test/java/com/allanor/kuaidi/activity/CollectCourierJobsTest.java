/*
 * Exercises the favourite couriers of a logged-in user: the empty message, adding a courier whose
 * details are filled in from a phone number, required-field and duplicate checks, editing and
 * removing through the long-press dialog, and recommendations drawn from called numbers. openList
 * stores the list screen in the list field. Add and edit screens are delivered from the intents
 * the list starts, and save hands their result back to the list with receiveResult so the list
 * reloads as it does in the app. setUp logs in one fixed account before every test.
 */
package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.entity.CourierInfo;
import com.allanor.kuaidi.service.DataMgr;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J47-J51: favourite couriers of a logged-in user. */
@RunWith(KuaidiTestRunner.class)
public class CollectCourierJobsTest {

    /**
     * Message the list shows while the user keeps no couriers.
     */
    private static final String EMPTY = "亲爱的微友，你还没有收藏任何快递员哦~";

    /**
     * Screen under test; set by openList and read by rows, row, emptyText, save and longPress.
     */
    private CollectCourierActivity list;

    @Before
    public void setUp() {
        TestEnv.start();
        TestEnv.login("13800000001", "secret1");
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    private void openList() {
        list = Robolectric.buildActivity(CollectCourierActivity.class).setup().get();
        // After loading, either the list has an adapter or the empty panel is visible; waiting for
        // either one keeps the test from reading the list before its data arrives.
        TestEnv.waitFor("favourites", () -> rows().getAdapter() != null
                || list.findViewById(R.id.ll_collectcourier).getVisibility() == View.VISIBLE);
    }

    private ListView rows() {
        return list.findViewById(R.id.lv_collectcourier);
    }

    private CourierInfo row(int i) {
        return (CourierInfo) rows().getAdapter().getItem(i);
    }

    private String emptyText() {
        return ((TextView) list.findViewById(R.id.ll_collectcourier_text)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Saves the add/edit screen, hands its result back to the list when the list started it; returns the toast. */
    private String save(Intent request, CollectCourierAddActivity add) {
        // Cleared first so the wait below only sees the toast this save produces.
        ShadowToast.reset();
        add.findViewById(R.id.act_collectcourier_submit).performClick();
        TestEnv.waitFor("saved", () -> ShadowToast.getTextOfLatestToast() != null);
        // Only a finishing screen has a result to hand back, and only when the list started it
        // (request not null); otherwise the list has to reload by other means, such as the add
        // broadcast.
        if (add.isFinishing() && request != null) {
            shadowOf(list).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
            // Gives the list's reload time to run before rows are read.
            TestEnv.settle(500);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private CollectCourierAddActivity typed(Intent request, String phone) {
        // Only the phone is typed; name, brand and remark are expected to be filled in from it.
        CollectCourierAddActivity add = TestEnv.deliver(CollectCourierAddActivity.class, request);
        ((EditText) add.findViewById(R.id.et_collectcourier_call)).setText(phone);
        return add;
    }

    /** J47 (empty), J48 (prefilled from the courier's own data), J51 */
    @Test
    public void addAFavouriteThenOpenItsPage() {
        openList();
        assertEquals(EMPTY, emptyText());
        list.findViewById(R.id.ll_collectcourier_add).performClick();
        Intent request = shadowOf(list).getNextStartedActivity();
        CollectCourierAddActivity add = typed(request, "13761000001");
        // Filling from the phone happens later, so the test waits for the name before checking the
        // brand and remark.
        TestEnv.waitFor("prefill", () -> text(add, R.id.et_collectcourier_name).equals("王师傅"));
        assertEquals("申通快递", text(add, R.id.tv_collectcourier_brand));
        assertEquals("申通徐汇漕溪北路点", text(add, R.id.et_collectcourier_remark));
        assertEquals("保存成功", save(request, add));
        // Saving sends a broadcast that carries the saved phone; the last broadcast sent is the
        // one checked.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("13761000001", sent.get(sent.size() - 1).getStringExtra("phone"));

        assertEquals("王师傅", row(0).getAccount_name());
        assertEquals("sto", row(0).getAccount_company());
        // A row click opens the courier page with type courierMain and a url carrying cp, brand
        // and name.
        rows().performItemClick(rows().getAdapter().getView(0, null, rows()), 0, 0);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals("courierMain", page.getStringExtra("type"));
        assertTrue(page.getStringExtra("url").contains("&cp=13761000001&brand=sto&name=王师傅"));
    }

    /** J48: required fields, the caller's own details, a phone kept twice */
    @Test
    public void addChecksRequiredFieldsAndDuplicates() {
        openList();
        Intent request = new Intent(list, CollectCourierAddActivity.class);
        CollectCourierAddActivity add = typed(request, "13900000009");
        // With only the phone typed and nothing filled in yet, submit is disabled, and clicking it
        // anyway shows the required-fields toast.
        TestEnv.settle(300);
        assertFalse(add.findViewById(R.id.act_collectcourier_submit).isEnabled());
        add.findViewById(R.id.act_collectcourier_submit).performClick();
        assertTrue(ShadowToast.showedToast("*号标记为必填项"));

        // The extras call, info_name, info_brand and info_firm prefill the form. The same request
        // is then saved twice: the first save succeeds and the second is refused because the phone
        // already exists.
        request.putExtra("call", "13900000009").putExtra("info_name", "孙师傅")
                .putExtra("info_brand", "yt").putExtra("info_firm", "圆通漕河泾点");
        for (String answer : new String[] { "保存成功", "保存失败,该手机号码已存在" }) {
            CollectCourierAddActivity prefilled = TestEnv.deliver(CollectCourierAddActivity.class, request);
            TestEnv.waitFor("prefill", () -> text(prefilled, R.id.et_collectcourier_name).equals("孙师傅"));
            assertEquals("圆通速递", text(prefilled, R.id.tv_collectcourier_brand));
            assertEquals(answer, save(null, prefilled));
        }
        // Only one row exists after the refused second save.
        assertEquals(1, rows().getAdapter().getCount());
    }

    /** J49, J50 */
    @Test
    public void editThenRemoveAFavourite() {
        openList();
        Intent request = new Intent(list, CollectCourierAddActivity.class);
        CollectCourierAddActivity add = typed(request, "13761000002");
        TestEnv.waitFor("prefill", () -> text(add, R.id.et_collectcourier_name).equals("赵师傅"));
        save(null, add);
        TestEnv.waitFor("list reloaded on the add broadcast", () -> rows().getAdapter() != null);

        // The long-press dialog's update button starts the add screen with update set to "update",
        // prefilled with the stored phone and brand.
        longPress(0).findViewById(R.id.dialog_update).performClick();
        request = shadowOf(list).getNextStartedActivity();
        assertEquals("update", request.getStringExtra("update"));
        CollectCourierAddActivity edit = TestEnv.deliver(CollectCourierAddActivity.class, request);
        assertEquals("13761000002", text(edit, R.id.et_collectcourier_call));
        assertEquals("中通快递", text(edit, R.id.tv_collectcourier_brand));
        ((EditText) edit.findViewById(R.id.et_collectcourier_name)).setText("赵建国");
        // Saving the edit replaces the row rather than adding a second one.
        assertEquals("保存成功", save(request, edit));
        assertEquals(1, rows().getAdapter().getCount());
        assertEquals("赵建国", row(0).getAccount_name());

        // Lets a second of queued main-thread work run before the next long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        longPress(0).findViewById(R.id.dialog_cancel).performClick();
        TestEnv.waitFor("removed", () -> ShadowToast.showedToast("取消收藏成功"));
        assertEquals(EMPTY, emptyText());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Removal sends android_cancel_collect_action, and a freshly opened list is still empty,
        // so the removal reached storage and not only the screen.
        assertEquals("android_cancel_collect_action", sent.get(sent.size() - 1).getAction());
        openList();
        assertEquals(EMPTY, emptyText());
    }

    private View longPress(int i) {
        // Calls the long-click listener directly with a null view, then returns the root of the
        // latest dialog so the caller can press its buttons.
        rows().getOnItemLongClickListener().onItemLongClick(rows(), null, i, i);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** J47 (recommended: couriers the user called, not yet kept), J51 */
    @Test
    public void calledCouriersAreRecommended() {
        // Records a call to a number that is not kept; that one called number yields one
        // recommendation card, and the second card stays hidden.
        DataMgr.getInstance(RuntimeEnvironment.getApplication()).addOrGetPhoneCallCount("13761000003", "add");
        TestEnv.settle(300);
        openList();
        TestEnv.waitFor("recommended", () -> list.findViewById(R.id.ll_recommend).getVisibility() == View.VISIBLE);
        assertEquals("钱师傅", text(list, R.id.tv_courier1));
        assertEquals(View.GONE, list.findViewById(R.id.ll_courier2).getVisibility());
        list.findViewById(R.id.ll_courier1).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertTrue(page.getStringExtra("url").contains("&cp=13761000003&brand=sf&name=钱师傅"));
    }
}
