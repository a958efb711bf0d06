/*
 * Robolectric tests that drive the older express-record, tucao feed and courier screens, then
 * check what each screen shows, which activity or broadcast it starts, and what the backend holds
 * as read through BackendServer and ExpressHandlers. Each test runs between TestEnv.start and
 * TestEnv.stop. Screens are opened with TestEnv.open or Robolectric builders. Asynchronous answers
 * are awaited with TestEnv.waitFor on a condition, and TestEnv.settle adds a fixed pause where a
 * late answer must be given time to land. The dialog and details helpers at the end build the
 * courier info dialog and open a courier detail page that has finished loading.
 */
package com.allanor.kuaidi.activity;

import static com.allanor.kuaidi.TestEnv.open;
import static com.allanor.kuaidi.activity.Legacy.popup;
import static com.allanor.kuaidi.activity.Legacy.started;
import static com.allanor.kuaidi.activity.Legacy.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.adapter.TucaoAdapter;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.view.CourierInfoDialog;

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

import backend.BackendServer;
import backend.ExpressHandlers;

/** J118-J123: the old express records, the old tucao feed, courier details, orders to a courier, the courier page and dialog. */
@RunWith(KuaidiTestRunner.class)
public class LegacyCourierJobsTest {

    /**
     * MOBILE is the number the user logs in with; WANG and ZHAO are courier phone numbers that key
     * every courier lookup, favourite and invite below.
     */
    private static final String MOBILE = "13900001111";
    private static final String WANG = "13761000001";
    private static final String ZHAO = "13761000002";

    @Before
    public void setUp() {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /** J118: the local records, the signed ones picked by the filter, one deleted here and on the server. */
    @Test
    public void expressRecordsFilteredAndDeleted() {
        // The returned uid is needed later to ask the backend which records this user still has.
        String uid = TestEnv.login(MOBILE, "secret1");
        List<ExpressInfo> infos = new ArrayList<>();
        // Three local records: two with code sto and one with zt, and only the second is marked
        // signed, which the filter steps below rely on.
        for (String[] r : new String[][] { { "sto", "368000000001", "sending" }, { "sto", "368000000002", "signed" },
                { "zt", "758000000001", "sending" } }) {
            ExpressInfo e = new ExpressInfo();
            e.setExpressCode(r[0]);
            e.setExpressNo(r[1]);
            e.setStatus(r[2]);
            BaseApplication.getInstance().finalDB.save(e);
            infos.add(e);
        }
        // A one-element array lets the anonymous Handler set a flag that the waitFor lambda can
        // read, since both need an effectively final reference.
        boolean[] kept = new boolean[1];
        // The records are sent to the service, and the handler runs on the main looper once it
        // answers; the page is opened only after that, so the server already holds all three
        // before anything is deleted.
        DataMgr.getInstance(RuntimeEnvironment.getApplication()).addExpressNoToService(infos, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                kept[0] = true;
            }
        });
        TestEnv.waitFor("records", () -> kept[0]);

        FindExpressHistoryActivity page = open(FindExpressHistoryActivity.class, new Intent());
        assertEquals("查件记录", ((TextView) page.findViewById(R.id.title2_name)).getText().toString());
        ListView lv = (ListView) page.findViewById(R.id.lv_findexpress_history);
        // All three saved records are listed before any filter is applied.
        assertEquals(3, lv.getAdapter().getCount());
        // A tap on row 0 opens the result screen, with the record's code in express_no and its
        // number in order_number.
        shadowOf(lv).performItemClick(0);
        Intent shown = shadowOf(page).getNextStartedActivity();
        assertEquals(FindExpressResultActivity.class.getName() + " sto 368000000001", shown.getComponent().getClassName() + " "
                + shown.getStringExtra("express_no") + " " + shown.getStringExtra("order_number"));
        page.findViewById(R.id.title2_right).performClick();
        popup().findViewById(R.id.tv_history_no).performClick();
        page.findViewById(R.id.title2_right).performClick();
        popup().findViewById(R.id.tv_history_del).performClick();
        page.findViewById(R.id.tv_sendhistory_select).performClick();
        popup().findViewById(R.id.tv_history_all).performClick();
        // The select-all choice made at this point counts two rows.
        assertEquals("已选择2个", ((TextView) page.findViewById(R.id.tv_sendhistory_select)).getText().toString());
        page.findViewById(R.id.bt_send_sure).performClick();
        page.findViewById(R.id.title2_right).performClick();
        popup().findViewById(R.id.tv_history_yes).performClick();
        // After tv_history_yes only one row is left; the final server check shows the deleted one
        // was 368000000002, the single signed record.
        assertEquals(1, lv.getAdapter().getCount());
        // The listener is called directly with a null view, which is enough to put the row into
        // the selection.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        assertEquals("已选择1个", ((TextView) page.findViewById(R.id.tv_sendhistory_select)).getText().toString());
        page.findViewById(R.id.bt_sendhistory_del).performClick();
        // Deleting goes through the server, so the test waits for the success toast before it
        // reads either store.
        TestEnv.waitFor("deleted", () -> ShadowToast.showedToast("删除成功!"));
        // Two of the three local rows remain.
        assertEquals(2, BaseApplication.getInstance().finalDB.findAll(ExpressInfo.class).size());
        // The backend keeps only the two unsigned records, in the order that
        // ExpressHandlers.records returns them.
        assertEquals(Arrays.asList("zt-758000000001", "sto-368000000001"), ExpressHandlers.records(uid));
    }

    /** J119: the feed's first page, the hot posts (asked for while 全部's page 2 is on its way), and 我的 asking for a login. */
    @Test
    public void oldTucaoFeeds() {
        TucaoActivity page = open(TucaoActivity.class, new Intent());
        ListView lv = (ListView) page.findViewById(R.id.lv_tucao);
        // The first page of the 全部 feed holds five posts.
        TestEnv.waitFor("feed", () -> lv.getAdapter().getCount() == 5);
        assertTrue(((TucaoAdapter) lv.getAdapter()).getList().get(0).getContent().startsWith("快递员把包裹放在门口"));
        // This asks for the next 全部 page; the hot list is requested before that answer arrives.
        page.getTucao();
        page.type(null);
        popup().findViewById(R.id.popup_tucao_hot).performClick();
        TestEnv.waitFor("hot", () -> lv.getAdapter().getCount() == 3);
        // The pause lets the late 全部 answer come in, and the count of three afterwards shows it
        // neither replaced nor extended the hot list.
        TestEnv.settle(300);
        assertEquals(3, lv.getAdapter().getCount());
        page.type(null);
        // No one is logged in during this test, so 我的 shows a dialog instead of a feed.
        popup().findViewById(R.id.popup_tucao_mine).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J123 and J120: the dialog sends an unsaved courier to the add screen; the details, star, comments, calls. */
    @Test
    public void courierDialogAndDetails() {
        String uid = TestEnv.login(MOBILE, "secret1");
        // A bare Activity only hosts the dialog, and its started intents are then read through its
        // shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // WANG is not saved yet, so the status area starts the add screen after an asynchronous
        // check; hence the wait on peekNextStartedActivity.
        dialog(host).findViewById(R.id.ll_dialog_courier_info_status).performClick();
        TestEnv.waitFor("add screen", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent add = shadowOf(host).getNextStartedActivity();
        // The title "王师傅:13761000001" reaches the add screen split into the name 王师傅 and the call
        // number.
        assertEquals(CollectCourierAddActivity.class.getName() + " 王师傅 " + WANG, add.getComponent().getClassName() + " "
                + add.getStringExtra("info_name") + " " + add.getStringExtra("call"));
        CollectCourierAddActivity form = open(CollectCourierAddActivity.class, add);
        EditText name = (EditText) form.findViewById(R.id.et_collectcourier_name);
        // The form fills the name field only after looking up the courier, so saving earlier would
        // send an empty form.
        TestEnv.waitFor("courier looked up", () -> name.getText().length() > 0);
        form.addCollectCourier();
        TestEnv.waitFor("saved", () -> BackendServer.favoriteId(uid, WANG) != null);
        // A second dialog for the same courier now reports it as already saved instead of opening
        // the add screen.
        dialog(host).findViewById(R.id.ll_dialog_courier_info_status).performClick();
        TestEnv.waitFor("kept", () -> ShadowToast.showedToast("你已收藏该快递员"));

        CollectCourierDetailActivity d = details(WANG, BackendServer.favoriteId(uid, WANG));
        // The page joins the courier's name, brand, branch and scope with a call count of 0, as no
        // call has been made yet.
        assertEquals("王师傅 申通快递 申通徐汇漕溪北路点 漕溪北路、徐家汇 被0人拨打过", text(d, R.id.tv_collectcourier_name) + " "
                + text(d, R.id.tv_collectcourier_brandname) + " " + text(d, R.id.tv_collectcourier_expressname) + " "
                + text(d, R.id.tv_collectcourier_scope) + " " + text(d, R.id.call_num));
        // A saved courier shows the send-order row and hides the invite row; ZHAO, never saved,
        // shows the invite row in the next test.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(d.findViewById(R.id.ll_collectcourier_send).getVisibility(),
                d.findViewById(R.id.ll_collectcourier_invite).getVisibility()));
        assertEquals(2, ((ListView) d.findViewById(R.id.lv_sendsexpress_historyservice)).getAdapter().getCount());

        // collect toggles: the first call removes the favourite and the second saves it again
        // under a new id, which goes back in the result as collect_id.
        d.collect(null);
        TestEnv.waitFor("dropped", () -> ShadowToast.showedToast("取消成功"));
        assertNull(BackendServer.favoriteId(uid, WANG));
        d.collect(null);
        TestEnv.waitFor("kept again", () -> ShadowToast.showedToast("收藏成功"));
        assertEquals(BackendServer.favoriteId(uid, WANG), shadowOf(d).getResultIntent().getStringExtra("collect_id"));

        ((EditText) d.findViewById(R.id.et_collectcourier_vote)).setText("很准时");
        // The comment typed above is sent, and the count on the page moves from empty to 1.
        d.addVote(null);
        TestEnv.waitFor("comment", () -> ShadowToast.showedToast("评论成功"));
        assertEquals("1", text(d, R.id.tv_collectcourier_vote_count));
        // The call reports to call_tongji, and the test waits until that answer has been recorded.
        d.call(null);
        TestEnv.waitFor("call counted", () -> BackendServer.lastAnswer("call_tongji") != null);
        // A fresh page proves the server kept both changes: one call and one comment.
        CollectCourierDetailActivity again = details(WANG, "1");
        TestEnv.waitFor("counts", () -> (text(again, R.id.call_num) + " " + text(again, R.id.tv_collectcourier_vote_count)).equals("被1人拨打过 1"));
    }

    /** J120 invite (once only) and J121: an order sent to the courier, which opens the order list. */
    @Test
    public void courierInvitedOnceAndGivenAnOrder() {
        TestEnv.login(MOBILE, "secret1");
        // An empty collected extra means the courier is opened as not saved.
        CollectCourierDetailActivity zhao = details(ZHAO, "");
        assertEquals(View.VISIBLE, zhao.findViewById(R.id.ll_collectcourier_invite).getVisibility());
        zhao.invite(null);
        // A successful invite closes the page.
        TestEnv.waitFor("invited", zhao::isFinishing);
        assertTrue(ShadowToast.showedToast("邀请成功"));
        CollectCourierDetailActivity again = details(ZHAO, "");
        // The server rejects a second invite of the same courier.
        again.invite(null);
        TestEnv.waitFor("refused", () -> ShadowToast.showedToast("你已邀请过该快递员"));

        CollectCourierDetailActivity wang = details(WANG, "");
        wang.sendexpress(null);
        CollectCourierSendexpressActivity send = open(CollectCourierSendexpressActivity.class, shadowOf(wang).getNextStartedActivity());
        // The screen is filled from the courier's details, and its contact field already holds the
        // user's own number.
        assertEquals("王师傅  " + WANG + " 申通徐汇漕溪北路点 " + MOBILE, text(send, R.id.tv_collectcourier_name) + " "
                + text(send, R.id.tv_collectcourier_shop) + " " + text(send, R.id.et_collectcourier_sendexpress_call));
        // Submit starts disabled; the test then calls submit directly after filling the address
        // and name, so the button's state does not gate it.
        assertFalse(send.findViewById(R.id.collectcourier_sendexpress_submit).isEnabled());
        ((EditText) send.findViewById(R.id.et_collectcourier_sendexpress_address)).setText("徐汇区漕溪北路88号");
        ((EditText) send.findViewById(R.id.et_collectcourier_sendexpress_name)).setText("李雷");
        send.submit(null);
        TestEnv.waitFor("ordered", send::isFinishing);
        assertTrue(ShadowToast.showedToast("提交成功"));
        // A successful order closes the form and opens the order list.
        assertEquals(OrderListActivity.class.getName(), started(send));
    }

    /** J122: the courier page with its own script bridge: tel: asks first, jsPay, jsCollectCourier, the album. */
    @Test
    public void courierPageBridge() throws Exception {
        // The phone, name and brand extras are carried into the query of the URL the page loads.
        CourierDetailActivity page = open(CourierDetailActivity.class, new Intent().putExtra("phone", WANG)
                .putExtra("name", "王师傅").putExtra("brand", "sto"));
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("cp=" + WANG + "&name=王师傅&brand=sto&source=androidc"));
        // A tel: link is not dialled at once; the client shows a confirmation dialog first.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:" + WANG);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("拨打电话" + WANG + "？", ((TextView) ask.findViewById(R.id.myDialog_text)).getText().toString());
        // In this dialog the negative button is the one that places the call.
        ask.findViewById(R.id.myDialog_negativeButton).performClick();
        assertEquals("tel:" + WANG, shadowOf(page).getNextStartedActivity().getDataString());
        // Placing the call also reports it to call_tongji.
        TestEnv.waitFor("call count", () -> BackendServer.lastAnswer("call_tongji") != null);

        // The bridge is registered under the name "object", and its methods are reached by
        // reflection because its class is not visible to this test.
        Object bridge = shadowOf(web).getJavascriptInterface("object");
        bridge.getClass().getMethod("jsPay", String.class).invoke(bridge, WANG);
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(PayActivity.class.getName() + " " + WANG, pay.getComponent().getClassName() + " " + pay.getStringExtra("courierId"));
        // With "open" and a phone number, jsCollectCourier sends a broadcast carrying that phone;
        // the last broadcast sent is the one checked.
        bridge.getClass().getMethod("jsCollectCourier", String.class, String.class).invoke(bridge, "open", WANG);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("android_ADD_collect_action " + WANG, sent.get(sent.size() - 1).getAction() + " "
                + sent.get(sent.size() - 1).getStringExtra("phone"));
        // An album link is handled by starting an activity for a result with request code 2006.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call://album/albumCallback");
        assertEquals(2006, shadowOf(page).getNextStartedActivityForResult().requestCode);
    }

    /**
     * The title uses the "name:phone" form that the add-screen extras are split from; the dialog
     * is shown before it is returned, because callers click its views straight away.
     */
    private static CourierInfoDialog dialog(Activity host) {
        CourierInfoDialog.Builder b = new CourierInfoDialog.Builder(host);
        b.setTitle("王师傅:" + WANG);
        b.setBrand("sto");
        b.setFirm("申通徐汇漕溪北路点");
        b.setCall(WANG);
        CourierInfoDialog d = b.create();
        d.show();
        return d;
    }

    /**
     * The page counts as loaded when the detail block is visible and the history list has an
     * adapter; the extra 300 ms lets any answers still pending arrive before the caller asserts.
     */
    private static CollectCourierDetailActivity details(String phone, String collected) {
        CollectCourierDetailActivity d = open(CollectCourierDetailActivity.class, new Intent().putExtra("phone", phone)
                .putExtra("collected", collected));
        TestEnv.waitFor("details", () -> d.findViewById(R.id.ll_collectcourier_detail).getVisibility() == View.VISIBLE
                && ((ListView) d.findViewById(R.id.lv_sendsexpress_historyservice)).getAdapter() != null);
        TestEnv.settle(300);
        return d;
    }

}
