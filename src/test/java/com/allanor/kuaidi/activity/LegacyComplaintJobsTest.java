/*
 * Robolectric tests for the more-services page of a shipment and the screens it opens: the branch
 * message, the complaint with a photo, the complaint list and thread, marking complaints read, and
 * the problem report. The more-services page is built from fixed shipment extras, and the message
 * and complaint pages are opened from the intents it starts. BackendServer answers a complaint
 * between sending it and reading the list, and returns stored reports for checks. Lists and sends
 * complete asynchronously, so each step waits with TestEnv.waitFor before it reads the result.
 */
package com.allanor.kuaidi.activity;

import static com.allanor.kuaidi.TestEnv.open;
import static com.allanor.kuaidi.activity.Legacy.popup;
import static com.allanor.kuaidi.activity.Legacy.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.photo.PhotoAttacherActivity;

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

/** J124, J125, J127-J129, and PhotoAttacherActivity of J138: more services, complaints, problem reports. */
@RunWith(KuaidiTestRunner.class)
public class LegacyComplaintJobsTest {

    private static final String MOBILE = "13900001111";
    /**
     * The shipment number shared by the shipment extras, the complaint and the backend answer, so
     * the answer is matched to the complaint sent here.
     */
    private static final String NO = "368000000001";

    @Before
    public void setUp() {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /** J124: the entries the shipment offers; 网点留言 checks its fields and fills the address from the location. */
    @Test
    public void moreServicesAndTheBranchMessage() {
        FindExpressMoreServeActivity more = more();
        assertEquals(View.VISIBLE, more.findViewById(R.id.ll_moreserve_aging).getVisibility());
        // The aging entry must carry the shipment's current area on to FindExpressAgingActivity.
        more.onaging(null);
        Intent aging = shadowOf(more).getNextStartedActivity();
        assertEquals(FindExpressAgingActivity.class.getName() + " 上海市徐汇区", aging.getComponent().getClassName() + " "
                + aging.getStringExtra("current_area"));
        more.onmessage(null);
        FindExpressMessageActivity msg = open(FindExpressMessageActivity.class, shadowOf(more).getNextStartedActivity());
        assertEquals("收件网点: 申通快递徐汇分部", text(msg, R.id.tv_expressvote_collect));
        // The shipment carries delivery branch id "0" and name "null", and with those the delivery
        // branch row is expected to be hidden.
        assertEquals(View.GONE, msg.findViewById(R.id.ll_expressvote_deliver).getVisibility());
        // The checks run in a fixed order: empty content first, then empty address, then the phone
        // number, so each send shows only the first problem.
        msg.send(null);
        assertTrue(ShadowToast.showedToast("留言内容不能为空!"));
        ((EditText) msg.findViewById(R.id.et_findexpress_message_content)).setText("请尽快派送");
        msg.send(null);
        assertTrue(ShadowToast.showedToast("详细地址不能为空!"));

        // A location is set for the test before the tap, and the address is filled asynchronously
        // from it.
        TestEnv.locate();
        msg.findViewById(R.id.message_location).performClick();
        EditText address = (EditText) msg.findViewById(R.id.et_findexpress_message_address);
        TestEnv.waitFor("located", () -> address.getText().length() > 0);
        assertEquals("上海市徐汇区漕溪北路88号", address.getText().toString());
        ((EditText) msg.findViewById(R.id.et_findexpress_message_contact)).setText("1390000");
        msg.send(null);
        assertTrue(ShadowToast.showedToast("请填写正确手机号!"));
    }

    /** J125 → J127 → J128: a complaint with a photo, the branch's answer shown as new, read, copied, deleted. */
    @Test
    public void complaintWithPhotoAnsweredReadAndDeleted() {
        TestEnv.login(MOBILE, "secret1");
        FindExpressComplainActivity page = complaintPage();
        assertEquals(View.GONE, page.findViewById(R.id.ll_expressvote_deliver).getVisibility());
        // Taking a photo takes two results: the chooser returns type "camera", and then the
        // capture intent returns a 60×40 bitmap in the "data" extra.
        page.camera(null);
        IntentForResult choose = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ChooseCameraActivity.class.getName(), choose.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().putExtra("type", "camera"));
        IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
        page.send(null);
        assertTrue(ShadowToast.showedToast("投诉内容不能为空!"));
        send(page);

        // The backend must accept the answer, which requires the complaint sent above to exist.
        assertTrue(BackendServer.answerComplaint(NO, "已联系派件员，今天送达"));
        MessageTocomplainActivity list = complaints();
        ListView lv = (ListView) list.findViewById(R.id.lv_message_center_list);
        // The first row shows the number and content, with the new-answer mark visible until the
        // thread is opened.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("运单号: " + NO + " 快递员态度恶劣 " + View.VISIBLE, text(row, R.id.tv_message_center_list_item_order) + " "
                + text(row, R.id.tv_message_center_list_item_content) + " " + row.findViewById(R.id.iv_message_notify).getVisibility());

        lv.performItemClick(row, 0, 0);
        MessageTocomplaindetailActivity detail = open(MessageTocomplaindetailActivity.class, shadowOf(list).getNextStartedActivity());
        ListView thread = (ListView) detail.findViewById(R.id.lv_message_detail);
        // The thread is expected to hold three entries, the branch's answer last at index 2,
        // prefixed by the result text.
        TestEnv.waitFor("detail", () -> thread.getAdapter() != null && thread.getAdapter().getCount() == 3);
        assertEquals("运单号:" + NO, text(detail, R.id.title2_name));
        detail.findViewById(R.id.title2_right).performClick();
        View answer = thread.getAdapter().getView(2, null, thread);
        assertEquals("你的投诉处理结果为:已联系派件员，今天送达", text(answer, R.id.tv_content_receive));
        // A long press starts a chooser for a result; returning type "copy" puts the answer text
        // on the clipboard.
        answer.findViewById(R.id.tv_content_receive).performLongClick();
        IntentForResult copy = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).receiveResult(copy.intent, Activity.RESULT_OK, new Intent().putExtra("type", "copy"));
        assertEquals("你的投诉处理结果为:已联系派件员，今天送达", ((ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // The photo screen loads the image from its URL asynchronously, so the test waits for a
        // drawable.
        PhotoAttacherActivity photo = open(PhotoAttacherActivity.class,
                new Intent().putExtra("imgurl", "http://upload.parcelapp.example/liuyan/tousu_1.jpg"));
        ImageView iv = (ImageView) photo.findViewById(R.id.iv_photoattacher);
        TestEnv.waitFor("photo", () -> iv.getDrawable() != null);

        MessageTocomplainActivity again = complaints();
        ListView lv2 = (ListView) again.findViewById(R.id.lv_message_center_list);
        // Opening the thread cleared the mark, so it is now INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, lv2.getAdapter().getView(0, null, lv2).findViewById(R.id.iv_message_notify).getVisibility());
        // A long click on the row selects it for the delete button; after deletion, a fresh list
        // finds nothing and shows the empty toast.
        lv2.getOnItemLongClickListener().onItemLongClick(lv2, lv2.getAdapter().getView(0, null, lv2), 0, 0);
        again.findViewById(R.id.bt_message_del).performClick();
        TestEnv.waitFor("deleted", () -> ShadowToast.showedToast("删除成功!"));
        open(MessageTocomplainActivity.class, new Intent());
        TestEnv.waitFor("none left", () -> ShadowToast.showedToast("没有内容!"));
    }

    /** J127: 标记已读 clears the new-answer marks of all complaints. */
    @Test
    public void allComplaintsMarkedRead() {
        TestEnv.login(MOBILE, "secret1");
        send(complaintPage());
        BackendServer.answerComplaint(NO, "已处理");
        MessageTocomplainActivity list = complaints();
        list.findViewById(R.id.title2_right).performClick();
        // The title's right view opens a popup whose notify entry marks every complaint read on
        // the server.
        popup().findViewById(R.id.tv_notify).performClick();
        TestEnv.waitFor("read", () -> ShadowToast.showedToast("标记成功!"));
        ListView lv = (ListView) complaints().findViewById(R.id.lv_message_center_list);
        assertEquals(View.INVISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_message_notify).getVisibility());
    }

    /** J129 */
    @Test
    public void problemReportIsKept() {
        TestEnv.login(MOBILE, "secret1");
        ProblemReportsActivity page = open(ProblemReportsActivity.class, new Intent());
        page.submit(null);
        assertTrue(ShadowToast.showedToast("请输入你的问题!"));
        ((EditText) page.findViewById(R.id.et_problemreports_context)).setText("查件结果不刷新 ]]> <a>");
        page.submit(null);
        TestEnv.waitFor("sent", page::isFinishing);
        assertTrue(ShadowToast.showedToast("提交成功!"));
        List<Map<String, Object>> reports = BackendServer.reports("message.opinion");
        assertEquals("查件结果不刷新 ]]> <a> " + MOBILE + " android_c", reports.get(0).get("content") + " "
                + reports.get(0).get("username") + " " + reports.get(0).get("source"));
        assertFalse(String.valueOf(reports.get(0).get("app_version")).isEmpty());
    }

    /**
     * The extras describe a shipment under way on sto with collecting branch 3101; the delivery id
     * "0" and name "null" mark a shipment with no delivery branch yet.
     */
    private static FindExpressMoreServeActivity more() {
        return open(FindExpressMoreServeActivity.class, new Intent().putExtra("state", "sending").putExtra("express", "sto")
                .putExtra("order_number", NO).putExtra("start_area", "上海").putExtra("current_area", "上海市徐汇区")
                .putExtra("collect_home_shop_id", "3101").putExtra("collect_shop_name", "申通快递徐汇分部")
                .putExtra("deliver_home_shop_id", "0").putExtra("deliver_shop_name", "null"));
    }

    private static FindExpressComplainActivity complaintPage() {
        FindExpressMoreServeActivity more = more();
        more.oncomplain(null);
        return open(FindExpressComplainActivity.class, shadowOf(more).getNextStartedActivity());
    }

    /**
     * Content, address and contact are all filled so that the send passes every check; the page
     * finishes once the backend has stored it.
     */
    private static void send(FindExpressComplainActivity page) {
        ((EditText) page.findViewById(R.id.et_findexpress_complain_content)).setText("快递员态度恶劣");
        ((EditText) page.findViewById(R.id.et_findexpress_complain_address)).setText("漕溪北路88号");
        ((EditText) page.findViewById(R.id.et_findexpress_complain_contact)).setText(MOBILE);
        page.send(null);
        TestEnv.waitFor("sent", page::isFinishing);
        assertTrue(ShadowToast.showedToast("提交成功!"));
    }

    private static MessageTocomplainActivity complaints() {
        MessageTocomplainActivity list = open(MessageTocomplainActivity.class, new Intent());
        ListView lv = (ListView) list.findViewById(R.id.lv_message_center_list);
        // The list loads asynchronously, so it is awaited until at least one complaint shows.
        TestEnv.waitFor("complaints", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return list;
    }
}
