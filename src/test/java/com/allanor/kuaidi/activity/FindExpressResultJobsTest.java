/*
 * Covers the result screen of a tracking number and the screens it leads to: trace and saving,
 * failed queries, brand changes, remarks, trace links, copy and share, contacts, comments and
 * votes, the receive address, urging a courier, and paging through several numbers. The result
 * field holds the activity built by one of the open overloads, either from a brand and number or
 * from a list with index_find. Each number's page is a FindExpressRessultFragment that page finds
 * through its ExpressInfo argument, and view, text, rows and waitStatus read that fragment after
 * idling the main looper. Intents the screen starts are taken with next, and the answers of the
 * started screens are fed back with receiveResult.
 */
package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.entity.AddressInfo;
import com.allanor.kuaidi.entity.CourierShopInfo;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.entity.MyCustom;
import com.allanor.kuaidi.fragment.FindExpressRessultFragment;
import com.allanor.kuaidi.service.DBMgr;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.ExpressHandlers;

/** The result pages of a number and what they lead to (J13-J27). */
@RunWith(KuaidiTestRunner.class)
public class FindExpressResultJobsTest {

    /**
     * Current result screen; each open call replaces it, so every helper reads the most recently
     * opened one.
     */
    private FindExpressResultActivity result;

    @Before
    public void setUp() {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /** The result screen as the number box starts it (J11). */
    private void open(String brand, String no) {
        // The brand code goes under express_no and the number under order_number.
        open(new Intent(RuntimeEnvironment.getApplication(), FindExpressResultActivity.class)
                .putExtra("express_no", brand).putExtra("order_number", no));
    }

    private void open(Intent intent) {
        result = Robolectric.buildActivity(FindExpressResultActivity.class, intent).setup().get();
    }

    private FindExpressRessultFragment page(String no) {
        // Idles first so fragments added by posted work exist; returns null when no fragment with
        // a view shows that number, which waitStatus treats as not ready yet.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : result.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindExpressRessultFragment && f.getView() != null
                    && no.equals(((ExpressInfo) f.getArguments().getSerializable("ExpressInfo")).getExpressNo())) {
                return (FindExpressRessultFragment) f;
            }
        }
        return null;
    }

    private View view(String no, int id) {
        return page(no).getView().findViewById(id);
    }

    private String text(String no, int id) {
        return ((TextView) view(no, id)).getText().toString();
    }

    private void waitStatus(String no, String status) {
        // Waits for the fragment, a visible status view and the expected status text together,
        // since the status appears only after the query answers.
        TestEnv.waitFor("status " + status, () -> page(no) != null && view(no, R.id.tv_findexpress_result_status).getVisibility() == View.VISIBLE
                && status.equals(text(no, R.id.tv_findexpress_result_status)));
    }

    /** The trace rows of the page, each bound as the list binds it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List<View> rows(String no) {
        // Binds every position into a fresh holder through the adapter itself, so all rows are
        // read whether or not they are laid out on screen.
        RecyclerView rv = (RecyclerView) view(no, R.id.findResult_recyclerView);
        RecyclerView.Adapter a = rv.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            rows.add(h.itemView);
        }
        return rows;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The result screen as a list of numbers starts it, on the first. */
    private void open(ExpressInfo... numbers) {
        // A list with index_find 0 opens the swipeable form of the screen on its first number.
        open(new Intent(RuntimeEnvironment.getApplication(), FindExpressResultActivity.class)
                .putExtra("list", new ArrayList<>(Arrays.asList(numbers))).putExtra("index_find", 0));
    }

    private static ExpressInfo number(String brand, String no) {
        ExpressInfo e = new ExpressInfo();
        e.setExpressCode(brand);
        e.setExpressNo(no);
        return e;
    }

    private static String detail(View row) {
        return ((TextView) row.findViewById(R.id.tv_findexpress_result_detail)).getText().toString();
    }

    /** Taps the link of the row that reads label. */
    private static void tapLink(View row, String label) {
        // The detail text has to be a Spanned; the text each ClickableSpan covers is compared with
        // label, and the first match is clicked directly.
        TextView tv = row.findViewById(R.id.tv_findexpress_result_detail);
        Spanned text = (Spanned) tv.getText();
        for (ClickableSpan s : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (label.equals(text.subSequence(text.getSpanStart(s), text.getSpanEnd(s)).toString())) {
                s.onClick(tv);
                return;
            }
        }
        throw new AssertionError("no link " + label + " in " + text);
    }

    /** A click a second after the last one (the app drops double clicks). */
    private static void click(View v) {
        // The one-second idle before the click keeps it from being dropped as a double click, and
        // the idle afterwards runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static String shared(Intent chooser) {
        // The share intent is wrapped in a chooser; the real send intent sits in EXTRA_INTENT, and
        // the message in that intent's EXTRA_TEXT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static AddressInfo address(String detail) {
        AddressInfo a = new AddressInfo();
        a.setDetail(detail);
        return a;
    }

    @Test
    public void aNumberShowsItsTraceAndIsSavedHereAndInTheUsersRecords() {
        String user = TestEnv.login("13900001111", "secret1");
        open("sto", "368000000001");
        waitStatus("368000000001", "派送中");
        List<View> rows = rows("368000000001");
        // Five trace rows: row 0 holds the delivery estimate, row 1 the courier with the shop
        // phone, and row 4 the pickup.
        assertEquals(5, rows.size());
        assertEquals("预计3月2日18点前送达", detail(rows.get(0)));
        assertEquals("王师傅正在派件，网点电话电话:021-64000001", detail(rows.get(1)));
        assertEquals("申通快递徐汇分部已收件", detail(rows.get(4)));
        // The local save comes after the page shows the trace, hence the wait; the stored status
        // is the code delivering along with the time of the latest trace line.
        TestEnv.waitFor("saved", () -> "delivering".equals(DBMgr.getInstance().findExpressInfo("368000000001", "sto").getStatus()));
        assertEquals("2016-03-02 08:30:00", DBMgr.getInstance().findExpressInfo("368000000001", "sto").getLastWuliu_time());
        assertEquals(Arrays.asList("sto-368000000001"), ExpressHandlers.records(user));
    }

    @Test
    public void aNumberHandedOnUnsavedIsSavedAndFollowed() {
        // A number handed over in a list and never saved before is expected to be stored locally
        // and pushed to the server for following, which ExpressHandlers.pushed shows.
        open(number("zt", "758000000001"));
        waitStatus("758000000001", "运送中");
        TestEnv.waitFor("followed", () -> ExpressHandlers.pushed().equals(Arrays.asList("zt-758000000001")));
        assertEquals("sending", DBMgr.getInstance().findExpressInfo("758000000001", "zt").getStatus());
    }

    @Test
    public void aNumberWithNoTraceFailsOffersTheBrandSiteAndAsksAgain() {
        // A number with no trace ends as a failed query and offers the brand's official site.
        open("sto", "368000000009");
        waitStatus("368000000009", "查询失败");
        assertEquals("申通快递官网", text("368000000009", R.id.tv_findexpress_result_notfind_brand));
        click(view("368000000009", R.id.ll_findexpress_result_web_express));
        // The site intent is kept and delivered later, after the retry has been checked.
        Intent web = next(result);

        // Asking again shows the loading panel until the repeated query fails in the same way.
        click(view("368000000009", R.id.act_findexpress_againSearch));
        assertEquals(View.VISIBLE, view("368000000009", R.id.ll_findexpress_load).getVisibility());
        waitStatus("368000000009", "查询失败");
        assertEquals(Integer.valueOf(1), BackendServer.lastAnswer("express/find"));

        // The site page is titled with the search term and loads a search URL with that term
        // encoded by Uri.encode.
        LoadWebActivity site = TestEnv.deliver(LoadWebActivity.class, web);
        assertEquals("申通快递官网", ((TextView) site.findViewById(R.id.top_win_title)).getText().toString());
        assertEquals("https://m.baidu.com/s?word=" + Uri.encode("申通快递官网"),
                shadowOf((WebView) site.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aNewBrandQueriesTheNumberAgainUnlessItCameFromTaobao() {
        // sf is the wrong brand for this number, so its query fails until another brand is chosen.
        open("sf", "368000000001");
        waitStatus("368000000001", "查询失败");
        click(view("368000000001", R.id.iv_findexpress_result_brand));
        Intent toFirms = next(result);
        assertEquals("rule", toFirms.getStringExtra("type"));
        ExpressFirmActivity firms = Robolectric.buildActivity(ExpressFirmActivity.class, toFirms).setup().get();
        ListView lv = firms.findViewById(R.id.lv_expressfirm);
        // Finds the sto row in the brand list and clicks it; the list's result intent is then
        // handed back to the result screen.
        for (int i = 0; i < lv.getCount(); i++) {
            if ("sto".equals(((MyCustom) lv.getItemAtPosition(i)).getExpressCode())) {
                lv.performItemClick(null, i, i);
                break;
            }
        }
        shadowOf(result).receiveResult(toFirms, Activity.RESULT_OK, shadowOf(firms).getResultIntent());
        waitStatus("368000000001", "派送中");
        assertEquals("申通快递 368000000001", text("368000000001", R.id.tv_findexpress_result_order));
        TestEnv.waitFor("saved", () -> "delivering".equals(DBMgr.getInstance().findExpressInfo("368000000001", "sto").getStatus()));
        // After the change the number is stored only under the new brand, and no sf record exists.
        assertEquals(null, DBMgr.getInstance().findExpressInfo("368000000001", "sf"));

        ExpressInfo imported = number("zt", "758000000001");
        // A number whose fromChannel is taobao keeps its brand; the brand icon only shows a toast.
        imported.setFromChannel("taobao");
        open(imported);
        waitStatus("758000000001", "运送中");
        click(view("758000000001", R.id.iv_findexpress_result_brand));
        assertTrue(ShadowToast.showedToast("亲，淘宝导入订单的品牌不能修改哟！"));
    }

    @Test
    public void remarkNeedsALoginAndTheNumberIsCopiedOnALongPress() {
        open("zt", "758000000001");
        waitStatus("758000000001", "运送中");
        // Without a login the remark icon opens the login screen.
        click(view("758000000001", R.id.iv_findexpress_result_remarkLayout));
        assertEquals(LoginActivity.class.getName(), next(result).getComponent().getClassName());

        String user = TestEnv.login("13900001111", "secret1");
        click(view("758000000001", R.id.iv_findexpress_result_remarkLayout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_remarks_edit)).setText("书");
        dialog.findViewById(R.id.dialog_remarks_submit).performClick();
        // After the remark is saved, the order line shows the remark, the remark line shows brand
        // and number, and the server receives the remark for this user.
        assertEquals("书", text("758000000001", R.id.tv_findexpress_result_order));
        assertEquals("中通快递 758000000001", text("758000000001", R.id.tv_findexpress_result_remark));
        TestEnv.waitFor("remark sent", () -> "书".equals(ExpressHandlers.remark(user, "zt", "758000000001")));

        // A long press on the order line copies the bare number to the clipboard.
        view("758000000001", R.id.tv_findexpress_result_order).performLongClick();
        assertTrue(ShadowToast.showedToast("单号已复制到剪贴板！"));
        ClipboardManager clip = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("758000000001", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void traceLinksOpenTheShopAndTheCourierAndDial() {
        open("sto", "368000000001");
        waitStatus("368000000001", "派送中");
        // Row 2 links the shop name, while row 1 links both the courier name and the phone; each
        // link starts its own intent.
        tapLink(rows("368000000001").get(2), "申通快递徐汇分部");
        Intent shop = next(result);
        assertEquals("shopMain", shop.getStringExtra("type"));
        assertTrue(shop.getStringExtra("url").endsWith("&brand=sto&id=3101"));
        tapLink(rows("368000000001").get(1), "王师傅");
        Intent courier = next(result);
        assertEquals("courierMain", courier.getStringExtra("type"));
        assertTrue(courier.getStringExtra("url").contains("&cp=13761000001&brand=sto&name=王师傅"));
        tapLink(rows("368000000001").get(1), "021-64000001");
        // The phone link dials through a tel: URI.
        assertEquals("tel:021-64000001", next(result).getDataString());
    }

    @Test
    public void aTraceLineIsCopiedOrSharedThroughTheChoice() {
        open("sto", "368000000002");
        waitStatus("368000000002", "已签收");
        View line = rows("368000000002").get(0);
        // The row returned by rows is detached, so it is put into a FrameLayout before the long
        // press.
        new android.widget.FrameLayout(result).addView(line);
        line.performLongClick();
        IntentForResult choose = shadowOf(result).getNextStartedActivityForResult();
        // The long press starts the choice screen for a result, passing the time and text of the
        // line as copy_str.
        assertEquals("15:00:00 已签收，签收人：本人", choose.intent.getStringExtra("copy_str"));

        choose(choose, R.id.choose_copy_copy);
        assertTrue(ShadowToast.showedToast("复制成功"));
        ClipboardManager clip = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("15:00:00 已签收，签收人：本人", clip.getText().toString());
        // The shared message joins the line, the brand and number with the status in brackets, and
        // a tracking link with com and num parameters.
        choose(choose, R.id.choose_copy_share);
        assertEquals("15:00:00 已签收，签收人：本人---申通快递  368000000002的快件【已签收】 "
                + "http://www.parcel-track.example/mobwebapp/dh?com=sto&num=368000000002", shared(next(result)));
    }

    /** Opens the choice screen a trace line asked for, presses one of its buttons and hands its answer back. */
    private void choose(IntentForResult request, int button) {
        // deliver builds the choice screen from the request; its result code and intent return to
        // the result screen under the original request.
        ChooseCopyActivity choice = TestEnv.deliver(ChooseCopyActivity.class, request.intent);
        choice.findViewById(button).performClick();
        assertTrue(choice.isFinishing());
        shadowOf(result).receiveResult(request.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
    }

    @Test
    public void shareSendsTheStatusAndAShortAddress() {
        open("sto", "368000000001");
        waitStatus("368000000001", "派送中");
        click(result.findViewById(R.id.act_findexpress_share));
        // The share sheet is not started within the click itself, so the test waits for the next
        // started activity.
        TestEnv.waitFor("share sheet", () -> shadowOf(result).peekNextStartedActivity() != null);
        assertEquals("申通快递  368000000001的快件【正在派送中】,详情请戳：http://url.example/rs", shared(next(result)));
    }

    @Test
    public void serviceListsTheCouriersAndShopsOfTheNumberAndTheHotline() {
        open("sto", "368000000001");
        waitStatus("368000000001", "派送中");
        click(result.findViewById(R.id.act_findexpress_service));
        TestEnv.waitFor("contacts", () -> shadowOf(result).peekNextStartedActivity() != null);
        FindExpressResultCallActivity call = Robolectric.buildActivity(FindExpressResultCallActivity.class, next(result)).setup().get();
        ListView lv = call.findViewById(R.id.act_resultCall_listView);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            CourierShopInfo info = (CourierShopInfo) lv.getItemAtPosition(i);
            entries.add(info.getType_name() + " " + info.getName() + " " + info.getPhone());
        }
        // Entries are the pickup shop, the delivering courier, the delivering shop and the
        // hotline; the hotline's type name is empty, so its line begins with a space.
        assertEquals(Arrays.asList("取件网点 申通快递徐汇分部 021-64000001", "派件快递员 王师傅 13761000001",
                "派件网点 申通快递徐汇分部 021-64000001", " 全国客服热线 95543"), entries);
        // Item 1, the courier, opens the courier page; item 3, the hotline, dials 95543.
        lv.performItemClick(null, 1, 1);
        assertEquals("courierMain", next(call).getStringExtra("type"));
        lv.performItemClick(null, 3, 3);
        assertEquals("tel:95543", next(call).getDataString());

        // For this zt number, tapping the first entry of the contacts list only shows a toast that
        // the shop offers no other information.
        open("zt", "758000000001");
        waitStatus("758000000001", "运送中");
        click(result.findViewById(R.id.act_findexpress_service));
        TestEnv.waitFor("contacts", () -> shadowOf(result).peekNextStartedActivity() != null);
        call = Robolectric.buildActivity(FindExpressResultCallActivity.class, next(result)).setup().get();
        ((ListView) call.findViewById(R.id.act_resultCall_listView)).performItemClick(null, 0, 0);
        assertTrue(ShadowToast.showedToast("该网点暂未提供其他信息"));
    }

    @Test
    public void commentsAndVotesOfTheShopsAndCouriersOfTheNumber() {
        open("sto", "368000000001");
        waitStatus("368000000001", "派送中");
        click(result.findViewById(R.id.act_findexpress_vote));
        // Voting needs a login; the login screen receives service findExpressResult_vote.
        Intent login = next(result);
        assertEquals("findExpressResult_vote", login.getStringExtra("service"));

        TestEnv.login("13900001111", "secret1");
        click(result.findViewById(R.id.act_findexpress_vote));
        TestEnv.waitFor("vote screen", () -> shadowOf(result).peekNextStartedActivity() != null);
        ExpressVoteActivity vote = Robolectric.buildActivity(ExpressVoteActivity.class, next(result)).setup().get();
        // The vote screen opens on the shop's comments, with a total of 1 and a like count of 5.
        TestEnv.waitFor("shop comments", () -> "1".equals(text(vote, R.id.tv_expressvote_total)));
        assertEquals("5", text(vote, R.id.tv_expressvote_good));

        // Choosing item 1 in VoteObjectActivity switches the screen to the courier, whose comments
        // total 2.
        click(vote.findViewById(R.id.act_vote_group));
        Intent pick = next(vote);
        VoteObjectActivity object = Robolectric.buildActivity(VoteObjectActivity.class, pick).setup().get();
        ((ListView) object.findViewById(R.id.act_voteObject_listView)).performItemClick(null, 1, 1);
        shadowOf(vote).receiveResult(pick, Activity.RESULT_OK, shadowOf(object).getResultIntent());
        TestEnv.waitFor("courier comments", () -> "2".equals(text(vote, R.id.tv_expressvote_total)));
        assertEquals("王师傅", text(vote, R.id.act_voteObject_name));

        ((View) vote.findViewById(R.id.iv_expressvote_like).getParent()).performClick();
        assertEquals("13", text(vote, R.id.tv_expressvote_good));
        // An empty comment is refused; the first real comment raises the total to 3, and a second
        // one on the same day is refused.
        click(vote.findViewById(R.id.act_vote_send));
        assertTrue(ShadowToast.showedToast("对不起,请输入你想说的内容"));
        ((EditText) vote.findViewById(R.id.act_vote_content)).setText("准时送达");
        click(vote.findViewById(R.id.act_vote_send));
        TestEnv.waitFor("comment added", () -> "3".equals(text(vote, R.id.tv_expressvote_total)));
        ((EditText) vote.findViewById(R.id.act_vote_content)).setText("再说一句");
        click(vote.findViewById(R.id.act_vote_send));
        assertTrue(ShadowToast.showedToast("你今日已评论,请不要重复评论"));

        // The top-left button leaves the screen, and the test then waits for the server's
        // addCommentBool answer.
        click(vote.findViewById(R.id.top_left_img));
        TestEnv.waitFor("vote sent", () -> Integer.valueOf(0).equals(BackendServer.lastAnswer("cm_comment/addCommentBool")));
    }

    @Test
    public void receiveAddressOfTheNumberIsPickedAndSaved() {
        TestEnv.login("13900001111", "secret1");
        open("sto", "368000000001");
        waitStatus("368000000001", "派送中");
        click(result.findViewById(R.id.right_text));
        Intent toSetting = next(result);
        ExpressNoSetting setting = Robolectric.buildActivity(ExpressNoSetting.class, toSetting).setup().get();
        TestEnv.settle(300);
        click(setting.findViewById(R.id.act_expressNoSetting_location));
        // The location button here shows a location-failed toast.
        assertTrue(ShadowToast.showedToast("定位失败！"));

        View box = setting.findViewById(R.id.act_expressNo_setting_et);
        long t = SystemClock.uptimeMillis();
        // The address box starts the address picker on a touch-down event rather than on a click.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent pick = next(setting);
        assertEquals(AddressActivity.class.getName(), pick.getComponent().getClassName());
        // The picked AddressInfo comes back under the AddressInfo extra; saving then shows a
        // success toast and closes the setting screen.
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("AddressInfo", address("上海市徐汇区天钥桥路100号")));
        click(setting.findViewById(R.id.right_text));
        TestEnv.waitFor("saved", () -> ShadowToast.showedToast("修改单号收件地址成功！"));
        assertTrue(setting.isFinishing());

        // A new setting screen built from the same intent shows the saved address, so the address
        // was stored.
        ExpressNoSetting again = Robolectric.buildActivity(ExpressNoSetting.class, toSetting).setup().get();
        TestEnv.waitFor("address shown", () -> "上海市徐汇区天钥桥路100号".equals(text(again, R.id.act_expressNo_setting_et)));
    }

    @Test
    public void theCourierRowUrgesOpensTheAddedServicesAndShowsWhereTheCourierIs() {
        String user = TestEnv.login("13900001111", "secret1");
        open("sto", "368000000001");
        waitStatus("368000000001", "派送中");
        View courierRow = rows("368000000001").get(1);

        // Urging needs an address: submit without one shows a toast. Once an address is picked the
        // urge goes out, and the server's first thread for the user carries this brand and number.
        click(courierRow.findViewById(R.id.item_findexpressResult_ugar));
        UrgeActivity urge = Robolectric.buildActivity(UrgeActivity.class, next(result)).setup().get();
        assertEquals("王师傅", text(urge, R.id.act_urge_courierName));
        ((EditText) urge.findViewById(R.id.act_urge_content)).setText("今天下午能送到吗？");
        click(urge.findViewById(R.id.act_urge_submit));
        assertTrue(ShadowToast.showedToast("请选择地址！"));
        click(urge.findViewById(R.id.act_urge_addressLayout));
        shadowOf(urge).receiveResult(next(urge), Activity.RESULT_OK, new Intent().putExtra("AddressInfo", address("上海市徐汇区漕溪北路88号")));
        click(urge.findViewById(R.id.act_urge_submit));
        TestEnv.waitFor("urged", () -> ShadowToast.showedToast("催单成功！"));
        assertEquals("sto-368000000001", ExpressHandlers.threads(user).get(0));

        // The delivering icon opens the courier's added-services page, keyed by the courier's
        // mobile number.
        click(courierRow.findViewById(R.id.item_findexpressResult_deliving));
        assertEquals("http://m.parcel-service.example/wduser/addService?mobile=13761000001", next(result).getStringExtra("url"));

        // With a location set, the map screen adds a marker whose title gives the courier's
        // distance; for an unknown mobile it reports that no position was uploaded.
        TestEnv.locate();
        click(courierRow.findViewById(R.id.item_findexpressResult_location));
        CourierWhereActivtiy where = Robolectric.buildActivity(CourierWhereActivtiy.class, next(result)).setup().get();
        TestEnv.waitFor("courier on the map", () -> where.addMarkerToMap != null);
        assertTrue(String.valueOf(where.addMarkerToMap.getObject()).startsWith("快递员预计离您还有"));

        Robolectric.buildActivity(CourierWhereActivtiy.class, new Intent(result, CourierWhereActivtiy.class).putExtra("mobile", "13700000000")).setup();
        TestEnv.waitFor("no position", () -> ShadowToast.showedToast("快递员暂未上传位置"));
    }

    @Test
    public void severalNumbersAreSwipedAndTheBrandHintShowsOnce() {
        // With several numbers, the brand hint overlay shows on the first open, and tapping it
        // opens the hint screen for the first brand. After that screen has run once, opening the
        // same list again leaves the overlay hidden.
        open(number("sto", "368000000001"), number("zt", "758000000001"));
        TestEnv.settle(300);
        View overlay = result.findViewById(R.id.iv_findexpress_result);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        Intent hint = next(result);
        assertEquals(ExpressBrandHintActivity.class.getName(), hint.getComponent().getClassName());
        assertEquals("sto", hint.getStringExtra("brand"));
        Robolectric.buildActivity(ExpressBrandHintActivity.class, hint).setup();

        ((android.support.v4.view.ViewPager) result.findViewById(R.id.act_result_viewPager)).setCurrentItem(1);
        waitStatus("758000000001", "运送中");
        click(result.findViewById(R.id.right_text));
        assertEquals("758000000001", next(result).getStringExtra("expressNo"));

        open(number("sto", "368000000001"), number("zt", "758000000001"));
        TestEnv.settle(300);
        assertEquals(View.GONE, result.findViewById(R.id.iv_findexpress_result).getVisibility());
    }
}
