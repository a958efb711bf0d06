/*
 * Robolectric tests for the message features, run as a logged-in user. setUp logs in and builds
 * SlidingMenuActivity; openMessages clicks its message entry and builds MessageActivity from the
 * intent that click starts. Thread screens are built from intents captured from
 * startActivityForResult, and their result is passed back with receiveResult to check how the list
 * updates. Server-side outcomes are read through BackendServer.lastAnswer, and unread counts
 * through SharedHelper.
 */
package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.entity.LiuyanInfo;
import com.allanor.kuaidi.entity.MessageInfo;
import com.allanor.kuaidi.util.SharedHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** J71-J77: the menu's message dot, the notices and messages lists, a thread, its replies, copy and share. */
@RunWith(KuaidiTestRunner.class)
public class MessageJobsTest {

    private static final String MOBILE = "13912340001";

    /**
     * The menu built in setUp is the starting point for every test that opens the messages list.
     */
    private SlidingMenuActivity main;

    @Before
    public void setUp() {
        TestEnv.start();
        TestEnv.login(MOBILE, "secret1");
        main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /** J71: the menu asks for the unread counts and shows the dot and the user. */
    @Test
    public void menuShowsTheUnreadDot() {
        View dot = main.findViewById(R.id.menu_message_notify);
        // The dot appears only after the unread counts come back, so the test waits on it before
        // reading the stored counts: 11 notices and 2 messages.
        TestEnv.waitFor("dot", () -> dot.getVisibility() == View.VISIBLE);
        SharedHelper sh = SharedHelper.getInstance();
        assertEquals("11", sh.getString("notify_notifaction"));
        assertEquals("2", sh.getPtliuyan_notify());
        assertEquals(MOBILE, text(main, R.id.menu_user));
    }

    /** J72: the notices tab, newest first, a page of ten, then the rest, then "all loaded". */
    @Test
    public void noticesPageByTen() {
        MessageActivity page = openMessages();
        ListView lv = page.findViewById(R.id.lv_message_center_list);
        // Notices arrive newest first in pages of ten, out of eleven in all.
        TestEnv.waitFor("first page", () -> lv.getCount() == 10);
        View row = lv.getAdapter().getView(0, null, lv);
        // A notice row joins the brand and the courier's name with " • ", and its second line is
        // the branch.
        assertEquals("申通快递 • 王师傅", text(row, R.id.tv_message_center_list_item_order));
        assertEquals("申通青浦华新网点", text(row, R.id.tv_message_center_list_item_content));
        // An upward pull of 400 px loads the next page, which adds the eleventh notice; a further
        // pull finds nothing left and shows the toast.
        TestEnv.pull(page.findViewById(R.id.lv_message_center_list), -400);
        TestEnv.settle(200);
        TestEnv.waitFor("second page", () -> lv.getCount() == 11);
        TestEnv.pull(page.findViewById(R.id.lv_message_center_list), -400);
        TestEnv.settle(200);
        assertTrue(ShadowToast.showedToast("已加载全部数据"));
    }

    /** J73: the messages tab lists the threads by express number. */
    @Test
    public void messagesTab() {
        MessageActivity page = openMessages();
        ListView lv = page.findViewById(R.id.lv_message_center_list);
        TestEnv.waitFor("notices", () -> lv.getCount() == 10);
        // This control switches the list to the message threads; three threads fit in one page, so
        // the first pull already reports everything loaded.
        page.findViewById(R.id.act_message_noRead).performClick();
        TestEnv.waitFor("threads", () -> lv.getCount() == 3);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("中通快递", text(row, R.id.tv_message_center_list_item_order));
        assertEquals("368801234567", text(row, R.id.tv_message_center_list_item_content));
        TestEnv.pull(page.findViewById(R.id.lv_message_center_list), -400);
        TestEnv.settle(200);
        assertTrue(ShadowToast.showedToast("已加载全部数据"));
    }

    /** J74: 删除 (a title button getControl hides; its click still enters delete mode), two rows ticked and deleted; the server no longer lists them. */
    @Test
    public void selectAndDelete() {
        MessageActivity page = openMessages();
        ListView lv = page.findViewById(R.id.lv_message_center_list);
        TestEnv.waitFor("notices", () -> lv.getCount() == 10);
        // The delete button is hidden by the title setup, but a click still enters select mode.
        page.findViewById(R.id.right_del).performClick();
        // Item clicks with a null view tick rows 0 and 1 in select mode instead of opening them.
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 1, 1);
        assertEquals("已选2项", text(page, R.id.top_layout2_text));
        page.findViewById(R.id.sendexpress_delete).performClick();
        TestEnv.waitFor("deleted", () -> ShadowToast.showedToast("删除成功"));
        // Ten rows minus the two deleted leaves eight.
        assertEquals(8, lv.getCount());

        ListView again = Robolectric.buildActivity(MessageActivity.class).setup().get().findViewById(R.id.lv_message_center_list);
        // A fresh list gets 11 − 2 = 9 notices from the server, which shows the deletion reached
        // it.
        TestEnv.waitFor("list again", () -> again.getCount() == 9);
    }

    /** J75, J76: a notice opens as a thread (the dot count drops); a short recording is refused, a longer one is sent and goes back to the list. */
    @Test
    public void noticeThreadAndVoiceReply() throws Exception {
        MessageActivity page = openMessages();
        ListView lv = page.findViewById(R.id.lv_message_center_list);
        TestEnv.waitFor("notices", () -> lv.getCount() == 10);
        lv.performItemClick(null, 0, 0);
        // Opening an unread notice lowers the stored count from 11 to 10.
        assertEquals("10", SharedHelper.getInstance().getString("notify_notifaction"));
        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        MessageTomessagedetailActivity detail = Robolectric.buildActivity(MessageTomessagedetailActivity.class, open).setup().get();
        ListView thread = detail.findViewById(R.id.lv_message_detail);
        TestEnv.waitFor("thread", () -> thread.getAdapter() != null && thread.getCount() == 1);
        assertEquals("快递员通知", text(detail, R.id.top_win_title));
        assertEquals("申通快递 • 王师傅", text(detail, R.id.message_detail_courierName));
        assertEquals("申通快递：368800000101", text(detail, R.id.message_detail_expressNo));

        // Recording needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This switches the input bar so that the hold-to-record button shows.
        detail.findViewById(R.id.imb_input_text).performClick();
        View record = detail.findViewById(R.id.btn_record_voice);
        assertTrue(record.isShown());
        record.performLongClick();
        // Releasing right after the long press makes a recording too short to send.
        release(record);
        TestEnv.settle(100);
        assertTrue(ShadowToast.showedToast("录音时间太短"));

        record.performLongClick();
        speak();
        // The pause of over a second of real time lets the recording count as one second long,
        // which shows up as voice_length "1".
        Thread.sleep(1100);
        release(record);
        TestEnv.waitFor("voice reply", () -> thread.getCount() == 2);
        MessageInfo voice = (MessageInfo) thread.getItemAtPosition(1);
        assertEquals("3", voice.getContent_type());
        assertEquals("1", voice.getVoice_length());
        // content_type "3" marks a voice reply; the server's recorded answer for create_topic is
        // 0.
        assertEquals(Integer.valueOf(0), BackendServer.lastAnswer("inform_user/create_topic"));

        detail.findViewById(R.id.top_left_img).performClick();
        // The result has to be passed back by hand because the two activities were built
        // separately.
        shadowOf(page).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // The notice's row now shows the voice placeholder as its latest content.
        assertEquals("[语音]", ((LiuyanInfo) lv.getItemAtPosition(0)).getContent());
    }

    /** J75, J76: a message thread shows the user's first message and the shop's reply; a text reply is appended and its row moves to the top. */
    @Test
    public void messageThreadAndTextReply() {
        MessageActivity page = openMessages();
        ListView lv = page.findViewById(R.id.lv_message_center_list);
        TestEnv.waitFor("notices", () -> lv.getCount() == 10);
        page.findViewById(R.id.act_message_noRead).performClick();
        TestEnv.waitFor("threads", () -> lv.getCount() == 3);
        // Row 1 is the thread for 368809876543, which has two messages.
        lv.performItemClick(null, 1, 1);
        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        MessageTomessagedetailActivity detail = Robolectric.buildActivity(MessageTomessagedetailActivity.class, open).setup().get();
        ListView thread = detail.findViewById(R.id.lv_message_detail);
        TestEnv.waitFor("thread", () -> thread.getAdapter() != null && thread.getCount() == 2);
        assertEquals("留言详情", text(detail, R.id.top_win_title));
        assertEquals("申通快递：368809876543", text(detail, R.id.message_detail_expressNo));
        assertEquals("快件显示签收了但我没收到", ((MessageInfo) thread.getItemAtPosition(0)).getContent());
        // The second bubble is the shop's reply, with a sender name that starts with 客服.
        assertTrue(text(thread.getAdapter().getView(1, null, thread), R.id.item_left_name).startsWith("客服"));

        ((EditText) detail.findViewById(R.id.tv_content_txt)).setText("好的，谢谢");
        detail.findViewById(R.id.imb_send).performClick();
        TestEnv.waitFor("reply", () -> thread.getCount() == 3);
        // The server's recorded answer for reply_add is 0.
        assertEquals(Integer.valueOf(0), BackendServer.lastAnswer("liuyan/reply_add"));

        detail.findViewById(R.id.top_left_img).performClick();
        Intent back = shadowOf(detail).getResultIntent();
        // Going back returns the reply text under "content", and MessageActivity uses it to move
        // that thread to the top with the new content.
        assertEquals("好的，谢谢", back.getStringExtra("content"));
        shadowOf(page).receiveResult(open, Activity.RESULT_OK, back);
        LiuyanInfo top = (LiuyanInfo) lv.getItemAtPosition(0);
        assertEquals("368809876543", top.getExp_no());
        assertEquals("好的，谢谢", top.getContent());
    }

    /** J77: long-press a bubble → ChooseCopyActivity → copy or share; ⋯ share; the header opens the courier's page and the express number. */
    @Test
    public void copyShareAndLinks() {
        MessageTomessagedetailActivity detail = openNotice("1001");
        ListView thread = detail.findViewById(R.id.lv_message_detail);
        View bubble = thread.getAdapter().getView(0, null, thread).findViewById(R.id.item_left_receive);
        // Long-pressing a bubble opens ChooseCopyActivity for a result; its "type" extra decides
        // whether the text is copied or shared.
        bubble.performLongClick();
        Intent choose = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ChooseCopyActivity.class.getName(), choose.getComponent().getClassName());
        shadowOf(detail).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("type", "copy"));
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("您的快件已到网点，请下午五点前来取", clipboard.getText().toString());
        assertTrue(ShadowToast.showedToast("复制成功"));

        // The same request is answered again, this time with share.
        shadowOf(detail).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("type", "share"));
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the bubble's text with "---留言回复早知道" appended.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("您的快件已到网点，请下午五点前来取---留言回复早知道"));

        detail.findViewById(R.id.top_right_img1).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The ⋯ menu's share sends text that starts with the tagline itself rather than with a
        // message.
        more.getContentView().findViewById(R.id.tv_share_select).performClick();
        share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("留言回复早知道"));

        detail.findViewById(R.id.message_detail_notifaction).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoadWebActivity2.class.getName(), web.getComponent().getClassName());
        assertEquals("courierMain", web.getStringExtra("type"));
        // The header link opens the courier's web page with the courier's phone, 13700002222, in
        // cp.
        assertTrue(web.getStringExtra("url").contains("cp=13700002222"));
        detail.findViewById(R.id.message_detail_search).performClick();
        Intent find = shadowOf(detail).getNextStartedActivity();
        assertEquals(FindExpressResultActivity.class.getName(), find.getComponent().getClassName());
        assertEquals("368800000101", find.getStringExtra("order_number"));
    }

    /** J75, J76 errors: a thread the server does not have, and a reply to it. */
    @Test
    public void unknownThread() {
        // Type 0 marks a notice thread, and the backend has no topic 999.
        Intent intent = new Intent().putExtra("target_id", "999").putExtra("type", 0);
        MessageTomessagedetailActivity detail = Robolectric.buildActivity(MessageTomessagedetailActivity.class, intent).setup().get();
        TestEnv.waitFor("failure", () -> ShadowToast.showedToast("获取消息失败"));
        ((EditText) detail.findViewById(R.id.tv_content_txt)).setText("在吗");
        detail.findViewById(R.id.imb_send).performClick();
        TestEnv.waitFor("send failure", () -> ShadowToast.showedToast("消息发送失败!"));
    }

    /** J76: a reply in a thread that shows nothing yet (opened without its first message) appears. */
    @Test
    public void replyInAThreadWithNothingShown() {
        // Type 1 with liuyan_type "1" opens a message thread whose first message cannot be
        // fetched, so the list starts with nothing.
        Intent intent = new Intent().putExtra("target_id", "2027").putExtra("type", 1).putExtra("liuyan_type", "1");
        MessageTomessagedetailActivity detail = Robolectric.buildActivity(MessageTomessagedetailActivity.class, intent).setup().get();
        TestEnv.waitFor("nothing to show", () -> ShadowToast.showedToast("获取消息失败"));
        ((EditText) detail.findViewById(R.id.tv_content_txt)).setText("在吗");
        detail.findViewById(R.id.imb_send).performClick();
        ListView thread = detail.findViewById(R.id.lv_message_detail);
        // The sent reply becomes the first and only row, with the adapter set up at that point.
        TestEnv.waitFor("reply", () -> thread.getAdapter() != null && thread.getCount() == 1);
    }

    /**
     * The assertion makes sure the menu entry really targets MessageActivity before that screen is
     * built by hand.
     */
    private MessageActivity openMessages() {
        main.findViewById(R.id.menu_message).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    private MessageTomessagedetailActivity openNotice(String topicId) {
        Intent intent = new Intent().putExtra("target_id", topicId).putExtra("type", 0);
        MessageTomessagedetailActivity detail = Robolectric.buildActivity(MessageTomessagedetailActivity.class, intent).setup().get();
        ListView thread = detail.findViewById(R.id.lv_message_detail);
        // Only the adapter is awaited, so callers see whatever the first load produced.
        TestEnv.waitFor("thread", () -> thread.getAdapter() != null);
        return detail;
    }

    private static void release(View button) {
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP at (10, 10) ends the press that performLongClick began, which is what stops
        // the recording.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Plays the microphone: writes AMR audio into the recording the app has started. */
    private static void speak() throws IOException {
        // The newest recording is the file whose name sorts last; the app must already have
        // started one, or there are no files to pick from.
        File[] files = new File(Environment.getExternalStorageDirectory(), "allanor/voice").listFiles();
        File newest = files[0];
        for (File f : files) {
            if (f.getName().compareTo(newest.getName()) > 0) {
                newest = f;
            }
        }
        try (FileOutputStream out = new FileOutputStream(newest)) {
            // The AMR header followed by 320 zero bytes gives the recorder's file real content to
            // send.
            out.write("#!AMR\n".getBytes("US-ASCII"));
            out.write(new byte[320]);
        }
    }

    /**
     * Two overloads read a TextView's text by id, one from an activity and one from an inflated
     * row.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
