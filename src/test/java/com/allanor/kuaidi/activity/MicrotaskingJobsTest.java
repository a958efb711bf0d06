/*
 * Drives the errand-task screens under Robolectric against the test BackendServer: the main tabbed
 * activity with its first-visit guides and menu, the task form, the address picker, the shop list
 * and tag search, a shop's page and order form, the task history and task details. TestEnv.start
 * in setUp and TestEnv.stop in tearDown bracket every test, and preferences are read and seeded
 * through the SharedHelper singleton. Helpers seed the cached location, open the main screen with
 * or without guides, pick entries in the latest dialog, finish the address picker and hand its
 * result back, and post tasks directly through DataMgr. Asynchronous work is awaited with
 * TestEnv.waitFor on a condition, or with TestEnv.settle for a fixed pause.
 */
package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.adapter.ImgDownLoadAdapter;
import com.allanor.kuaidi.entity.MicrotaskingInfo;
import com.allanor.kuaidi.entity.MicrotaskingShopInfo;
import com.allanor.kuaidi.photo.Bimp;
import com.allanor.kuaidi.photo.FileUtils;
import com.allanor.kuaidi.photo.ImageGridActivity;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.SharedHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** J110-J117: errand tasks and shops, from the host's explicit intent to MicrotaskingMainActivity. */
@RunWith(KuaidiTestRunner.class)
public class MicrotaskingJobsTest {

    /**
     * The address the cached location resolves to; the form shows it as the default receive
     * address and post() sends it as "receive".
     */
    private static final String HERE = "上海市徐汇区漕溪北路88号";
    /**
     * Fetched again in setUp for each test, after TestEnv.start.
     */
    private SharedHelper sh;

    @Before
    public void setUp() {
        TestEnv.start();
        FileUtils.deleteDir();
        // External storage reports MEDIA_MOUNTED for the whole test, so code that checks
        // Environment.getExternalStorageState sees it as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sh = SharedHelper.getInstance();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /** The place the app's location lookup cached (BaseApplication.location). */
    private void located() {
        // Latitude and longitude are stored as strings; post() sends the same coordinates with
        // each task.
        sh.setLat("31.1952");
        sh.setLng("121.4372");
        sh.setLocationAddress(HERE);
    }

    /**
     * With guided true both first-visit flags are set, so the see and task tabs show their hint
     * overlays; j110 checks that opening the screen clears both flags again.
     */
    private MicrotaskingMainActivity open(boolean guided) {
        sh.setFirstMicrotaskingTask(guided);
        sh.setFirstMicrotaskingSee(guided);
        // setup() takes the activity through create, start and resume, so tab contents and async
        // loads have been started when it returns.
        return Robolectric.buildActivity(MicrotaskingMainActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the entry at position in the ListView of the most recently shown dialog, so the
     * caller must have just triggered that dialog; position is passed as both position and id.
     */
    private static void pickInDialog(int position) {
        // getLatestDialog returns the last dialog created, even one that an earlier step has
        // already dismissed.
        Dialog d = ShadowDialog.getLatestDialog();
        ((ListView) d.findViewById(R.id.dialog_listView)).performItemClick(null, position, position);
    }

    /** Opens the address picker the form started, types (or keeps) an address and confirms it; the form gets the result. */
    private void pickAddress(Activity form, String address) {
        // Consumes the launch the form queued with startActivityForResult; with no pending launch
        // this returns null and the next line throws.
        IntentForResult toPicker = shadowOf(form).getNextStartedActivityForResult();
        SendsExpressAddressActivity picker = Robolectric.buildActivity(SendsExpressAddressActivity.class, toPicker.intent).setup().get();
        ((EditText) picker.findViewById(R.id.et_sendsexpressaddress)).setText(address);
        // The picker's confirm button, which returns the typed text to the form.
        picker.findViewById(R.id.tv_sendsexpressaddress).performClick();
        // The picker may finish only after asynchronous work, so the result is read only once
        // isFinishing reports true.
        TestEnv.waitFor("address picked", picker::isFinishing);
        // Hands back the picker's result code and intent together with the original launch intent,
        // so the form's request code matches the request it made.
        shadowOf(form).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A task posted through the app's older gateway client, as the form sends it. */
    private void post(String content) throws Exception {
        // The same fields the form sends: reward_type "2" with reward 0, pay_first "y", an empty
        // send address and an empty photo list, received at HERE.
        JSONObject data = new JSONObject().put("sname", "weirenwu_c").put("deal", "add").put("content", content)
                .put("receive", HERE).put("send", "").put("reward_type", "2").put("reward", 0).put("pay_first", "y")
                .put("lat", "31.1952").put("lng", "121.4372").put("limit_time", "1").put("pic", "[]");
        // Counting first lets the wait succeed even when tasks already exist; with two posts in a
        // row, the second waits for a count of 2.
        int before = BackendServer.tasks().size();
        // The handler's messages are ignored; completion is detected only from the server's task
        // list.
        DataMgr.getInstance(RuntimeEnvironment.getApplication()).getData(data, new Handler(Looper.getMainLooper()));
        TestEnv.waitFor("task posted", () -> BackendServer.tasks().size() > before);
    }

    /** J110: the first visit shows each tab's guide; the ⋯ menu leads to the history, sharing and feedback. */
    @Test
    public void j110_firstVisitGuidesThenTheMenu() {
        // The cached address must exist before the screen opens, because the form shows it once
        // the task hint is gone.
        located();
        MicrotaskingMainActivity main = open(true);
        View seeHint = main.findViewById(R.id.mt_see_hint);
        View taskHint = main.findViewById(R.id.mt_task_hint);
        assertEquals(View.VISIBLE, seeHint.getVisibility());
        assertEquals(View.VISIBLE, taskHint.getVisibility());
        // Opening the screen already cleared both flags, so a second visit would show no guides.
        assertFalse(sh.getFirstMicrotaskingTask() || sh.getFirstMicrotaskingSee());

        // Clicking the see hint dismisses it, and the shop list then loads the three shops near
        // the cached place.
        seeHint.performClick();
        ListView shops = main.findViewById(R.id.see_listview);
        TestEnv.waitFor("shops", () -> shops.getAdapter() != null && shops.getAdapter().getCount() == 3);
        // The task hint also hides on click, and the form underneath already shows the cached
        // address.
        taskHint.performClick();
        assertEquals(View.GONE, taskHint.getVisibility());
        assertEquals(HERE, text(main, R.id.task_address2));

        ((RadioButton) main.findViewById(R.id.mt_main_see)).setChecked(true);
        // Checking the see tab switches the title bar to that tab's title.
        assertEquals("随便看看", text(main, R.id.top_win_title));

        // Each menu entry is recorded either as the class of the activity it started or, for a
        // chooser, as its action followed by the shared text.
        String[] opened = new String[3];
        for (int i = 0; i < 3; i++) {
            // The menu is opened again each round, and getLatestPopupWindow returns the one just
            // shown.
            main.findViewById(R.id.top_right_img1).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ((ListView) menu.getContentView().findViewById(R.id.my_popu_listview)).performItemClick(null, i, i);
            // getNextStartedActivity removes the intent it returns, so each round reads only the
            // launch its own click caused.
            Intent next = shadowOf(main).getNextStartedActivity();
            // A chooser intent has no component; the share intent it wraps sits in EXTRA_INTENT
            // and carries the message in EXTRA_TEXT.
            opened[i] = next.getComponent() != null ? next.getComponent().getClassName()
                    : next.getAction() + " " + next.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        }
        assertEquals(MicrotaskingActivity.class.getName(), opened[0]);
        assertTrue(opened[1], opened[1].startsWith(Intent.ACTION_CHOOSER + " 这个app可以让附近的快递员帮你跑腿"));
        // The shared text ends with a link taken from the test server's share address.
        assertTrue(opened[1], opened[1].contains("http://share.example/1"));
        assertEquals(ConversationActivity.class.getName(), opened[2]);

        // The same ACTION_DOWN event is sent twice to the activity's onKeyDown.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press only shows a toast and leaves the activity running; the second
        // press finishes it.
        assertTrue(ShadowToast.showedToast("再按一次退出程序"));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    /** J111 (with J112 as the form uses it): a task with content, fee, reward, receive address, time limit and a photo. */
    @Test
    public void j111_publishATask() throws Exception {
        // A logged-in user lets the submit go straight to the server, with no login dialog as in
        // the next test.
        TestEnv.login("13900002222", "pwd123");
        located();
        MicrotaskingMainActivity main = open(false);
        View submit = main.findViewById(R.id.task_comit);
        assertEquals(HERE, text(main, R.id.task_address2));
        // Submit stays disabled while the content field is empty.
        assertFalse(submit.isEnabled());

        ((EditText) main.findViewById(R.id.task_content)).setText("帮我去驿站取个快递送到3号楼");
        ((RadioButton) main.findViewById(R.id.task_radio1)).setChecked(true);
        // With radio1 and no price entered, the total is 5.00.
        assertEquals("5.00", text(main, R.id.task_all));
        ((EditText) main.findViewById(R.id.task_price)).setText("20");
        // Entering 20 gives 26.00: the 20 plus the 6.0 fee that the completion screen later
        // receives as paotuifei.
        assertEquals("26.00", text(main, R.id.task_all));
        ((RadioButton) main.findViewById(R.id.task_radio2)).setChecked(true);
        // With radio2 the same 20 gives 30.00, which is 10 above the price; j117 shows 10.00 as
        // the cost of a reward_type 2 task with reward 0.
        assertEquals("30.00", text(main, R.id.task_all));
        ((RadioButton) main.findViewById(R.id.task_radio1)).setChecked(true);

        // Clicking the address starts the picker for a result, which pickAddress then completes.
        main.findViewById(R.id.task_address2).performClick();
        pickAddress(main, "上海市徐汇区宜山路100号");
        assertEquals("上海市徐汇区宜山路100号", text(main, R.id.task_address2));

        main.findViewById(R.id.task_time_layout).performClick();
        // Entry 3 of the time dialog shows as 2小时, and the stored task gets limit_time "2".
        pickInDialog(3);
        assertEquals("2小时", text(main, R.id.task_time));

        ((GridView) main.findViewById(R.id.task_gridView)).performItemClick(null, 0, 0);
        // Entry 1 of the photo dialog starts the camera; j115 uses entry 0 to open the picture
        // grid instead.
        pickInDialog(1);
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 40x30 PNG at the EXTRA_OUTPUT path, so a file exists there when the result
        // arrives with a null data intent.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The captured picture is counted in Bimp.bmp.
        assertEquals(1, Bimp.bmp.size());

        ((android.widget.CheckBox) main.findViewById(R.id.task_checkBox)).setChecked(false);
        // Content and a fee choice are now set, so submit is enabled; the cleared checkbox leads
        // to pay_first "n" in the stored task.
        assertTrue(submit.isEnabled());
        submit.performClick();
        TestEnv.waitFor("published", () -> ShadowToast.showedToast("发布成功"));

        // After the success toast the form starts the completion screen, whose extras repeat what
        // was sent.
        Intent done = shadowOf(main).getNextStartedActivity();
        assertEquals(MicrotaskingCompleteActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("帮我去驿站取个快递送到3号楼", done.getStringExtra("content"));
        // The extras carry one decimal ("20.0"), while the server stores two ("20.00").
        assertEquals("20.0", done.getStringExtra("reward"));
        assertEquals("6.0", done.getStringExtra("paotuifei"));
        // Index 0 is the only task, since this test posts just one.
        Map<String, Object> task = BackendServer.tasks().get(0);
        assertEquals("上海市徐汇区宜山路100号", task.get("receive"));
        assertEquals("20.00", task.get("reward"));
        // radio1 is sent as reward_type "1"; post() sends "2", the value radio2 stands for in the
        // next test.
        assertEquals("1", task.get("reward_type"));
        assertEquals("n", task.get("pay_first"));
        assertEquals("2", task.get("limit_time"));
        // The server records the uploaded photo under the name asserted here; j115 expects the
        // same value.
        assertEquals("$%#wr1_1.jpg", task.get("pic"));
        assertEquals("wait", task.get("state"));
        // The chosen receive address is saved to preferences, and the next test relies on that
        // preference to prefill the form.
        assertEquals("上海市徐汇区宜山路100号", sh.getMicrotaskingReciverAddress());
    }

    /** J111's checks: too short, not logged in, and a receive address the server cannot place (no location known). */
    @Test
    public void j111_checksBeforeAndAfterSending() {
        // The user exists on the server but is not logged in, so submitting must ask for a login
        // first.
        BackendServer.addUser("13900003333", "pwd123");
        // A saved receive address prefills the form even though no location is cached.
        sh.setMicrotaskingReciverAddress("北京市朝阳区某某路1号");
        MicrotaskingMainActivity main = open(false);
        assertEquals("北京市朝阳区某某路1号", text(main, R.id.task_address2));
        // With no latitude or longitude cached, the locate button only shows a failure toast.
        main.findViewById(R.id.task_location2).performClick();
        TestEnv.settle(100);
        assertTrue(ShadowToast.showedToast("定位失败"));

        View submit = main.findViewById(R.id.task_comit);
        EditText content = main.findViewById(R.id.task_content);
        // Three characters, below the six that the submit check requires.
        content.setText("太短了");
        ((EditText) main.findViewById(R.id.task_price)).setText(".");
        // A price of "." with no fee choice keeps submit disabled.
        assertFalse(submit.isEnabled());
        ((RadioButton) main.findViewById(R.id.task_radio2)).setChecked(true);
        // Choosing radio2 enables submit even though the price is still "."; the content length is
        // checked only on click.
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertTrue(ShadowToast.showedToast("需求或描述不能小于6个字符"));

        // Eleven characters, long enough to pass the length check.
        content.setText("帮我买一份早餐送到公司");
        submit.performClick();
        // Without a login, the submit shows a login dialog and sends nothing.
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertTrue(BackendServer.tasks().isEmpty());

        ((EditText) login.findViewById(R.id.et_login_Account)).setText("13900003333");
        ((EditText) login.findViewById(R.id.et_login_Password)).setText("pwd123");
        // Logging in from the dialog resumes the send, which then ends in the refusal toast, and
        // still no task is stored.
        login.findViewById(R.id.negativeButton).performClick();
        TestEnv.waitFor("refused", () -> ShadowToast.showedToast("无法确定收货地址的位置，请重新选择收货地址"));
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertTrue(BackendServer.tasks().isEmpty());
        // After the refusal the form opens the address picker again, with a hint asking for the
        // receive address.
        IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SendsExpressAddressActivity.class.getName(), again.intent.getComponent().getClassName());
        assertEquals("请输入收货地址", again.intent.getStringExtra("hint"));
        // Submit is enabled again, so the user can retry with a new address.
        assertTrue(submit.isEnabled());
    }

    /** J112: the picker lists the user's saved addresses, deletes one on a long press and returns the one tapped. */
    @Test
    public void j112_addressPicker() throws Exception {
        // The returned user id goes into each saved-address request.
        String userId = TestEnv.login("13900004444", "pwd123");
        for (String a : new String[] {"上海市徐汇区虹桥路1号", "上海市徐汇区衡山路2号"}) {
            // A one-element array lets the anonymous handler hand its what value back to the wait
            // condition.
            int[] answer = new int[1];
            JSONObject data = new JSONObject().put("sname", "user_address/add").put("user_id", userId)
                    .put("mobile", "13900004444").put("note", "家").put("address_detail", a);
            DataMgr.getInstance(RuntimeEnvironment.getApplication()).getNewData(data, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    answer[0] = msg.what;
                }
            });
            // Each address is saved before the next one starts, so they reach the server in order.
            TestEnv.waitFor("address saved", () -> answer[0] == 20000);
        }
        // Opened as the errand form opens it, with an empty current address and a pick-up hint.
        Intent intent = new Intent().putExtra("from", "from_microtasking").putExtra("address", "").putExtra("hint", "请输入取货地址");
        SendsExpressAddressActivity picker = Robolectric.buildActivity(SendsExpressAddressActivity.class, intent).setup().get();
        assertEquals("请输入取货地址", ((EditText) picker.findViewById(R.id.et_sendsexpressaddress)).getHint().toString());
        assertEquals("确定", text(picker, R.id.tv_sendsexpressaddress));
        ListView list = picker.findViewById(R.id.lv_sendsexpressaddress);
        TestEnv.waitFor("saved addresses", () -> list.getAdapter().getCount() == 2);
        // The adapter count can be right before rows are laid out, so getChildAt is used only
        // after this pause.
        TestEnv.settle(100);

        // Row 1 holds the address saved first, so the list shows the newer address on top.
        View second = list.getChildAt(1);
        assertEquals("上海市徐汇区虹桥路1号", ((TextView) second.findViewById(R.id.tv_sendexpress_addresslib_address)).getText().toString());
        // A long press asks for confirmation, and the positive button deletes the address.
        list.getOnItemLongClickListener().onItemLongClick(list, second, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_positive).performClick();
        // The row disappears from the adapter at once; the server's answer 0 for the delete
        // arrives later.
        assertEquals(1, list.getAdapter().getCount());
        TestEnv.waitFor("deleted", () -> Integer.valueOf(0).equals(BackendServer.lastAnswer("user_address/delete")));

        TestEnv.settle(100);
        // Tapping the remaining row ends the picker with RESULT_OK and the address in the
        // "address" extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("上海市徐汇区衡山路2号", shadowOf(picker).getResultIntent().getStringExtra("address"));
    }

    /** J113, J114: the shops near the cached place, nearest first, then searched by a tag the server offers. */
    @Test
    public void j113_j114_shopsNearbyAndSearchByTag() {
        located();
        MicrotaskingMainActivity main = open(false);
        ListView shops = main.findViewById(R.id.see_listview);
        // Three shops are returned, listed in the order asserted below.
        TestEnv.waitFor("shops", () -> shops.getAdapter().getCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((MicrotaskingShopInfo) shops.getAdapter().getItem(i)).getShop_name());
        }
        assertEquals("[好邻居便利店, 花语鲜花店, 老王快餐]", names.toString());

        View box = main.findViewById(R.id.see_main_layout);
        // A touch down at (5, 5) on the search box opens the search screen, so no click is
        // performed.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        IntentForResult toSearch = shadowOf(main).getNextStartedActivityForResult();
        // No search has been run yet, so the search screen receives empty text.
        assertEquals("", toSearch.intent.getStringExtra("text"));
        MicrotaskingTextActivity search = Robolectric.buildActivity(MicrotaskingTextActivity.class, toSearch.intent).setup().get();
        GridView tags = search.findViewById(R.id.mt_text_gridview);
        TestEnv.waitFor("tags", () -> tags.getAdapter() != null);
        // Six tags arrive from the server, with the all-categories entry at position 0.
        assertEquals(6, tags.getAdapter().getCount());
        assertEquals("全部分类", tags.getAdapter().getItem(0));
        // Tag 3 is put into the static QUERY, the search screen finishes, and the keyword is
        // stored in preferences in the form asserted below.
        tags.performItemClick(null, 3, 3);
        assertEquals("鲜花", MicrotaskingTextActivity.QUERY);
        assertTrue(search.isFinishing());
        assertEquals("鲜花$%#", sh.getShopTag());

        // The main screen runs the search when the result comes back, even though the data intent
        // is null.
        shadowOf(main).receiveResult(toSearch.intent, Activity.RESULT_OK, null);
        TestEnv.waitFor("found", () -> shops.getAdapter().getCount() == 1);
        assertEquals("花语鲜花店", ((MicrotaskingShopInfo) shops.getAdapter().getItem(0)).getShop_name());
        // The search box then shows the keyword that was searched.
        assertEquals("鲜花", text(main, R.id.see_main));

        // the next search screen offers the keyword used before while the field is typed in
        MicrotaskingTextActivity again = Robolectric.buildActivity(MicrotaskingTextActivity.class, toSearch.intent).setup().get();
        ((EditText) again.findViewById(R.id.mt_text_main)).setText("鲜");
        // The keyword searched earlier matches the typed prefix, so the history list holds one
        // entry.
        ListView history = again.findViewById(R.id.mt_text_listview);
        assertEquals(1, history.getAdapter().getCount());
    }

    /** J115: a shop's page with its pictures; 下单 hosts the form for that shop, a shop picture goes with the order. */
    @Test
    public void j115_shopPageAndOrder() {
        TestEnv.login("13900005555", "pwd123");
        located();
        MicrotaskingMainActivity main = open(false);
        ListView shops = main.findViewById(R.id.see_listview);
        TestEnv.waitFor("shops", () -> shops.getAdapter().getCount() == 3);
        // Position 0 is the first of the three shops listed.
        shops.performItemClick(null, 0, 0);
        MicrotaskingShopInfoActivity page = Robolectric.buildActivity(MicrotaskingShopInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("好邻居便利店", text(page, R.id.see_item_name));
        // The price label shows the shop's fee rule with a currency sign in front.
        assertEquals("￥5元+5%(手续费)", text(page, R.id.see_item_price));
        GridView pictures = page.findViewById(R.id.gv_caidan);
        // The two pictures load asynchronously, so the wait checks the grid's child views.
        TestEnv.waitFor("pictures", () -> pictures.getChildCount() == 2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.mt_shopinfo_layout).getVisibility());
        // Clicking the second picture opens the pager at index 1.
        pictures.getChildAt(1).performClick();
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("image_index", -1));
        // The adapter keeps both picture paths once loading is done.
        TestEnv.waitFor("pictures kept", () -> ((ImgDownLoadAdapter) pictures.getAdapter()).getPaths().size() == 2);

        // The order button starts the order form for this shop.
        page.findViewById(R.id.shopInfo_xiadan).performClick();
        MicrotaskingShopOrderActivity order = Robolectric.buildActivity(MicrotaskingShopOrderActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The pick-up address is the shop's address and cannot be edited.
        assertEquals("上海市徐汇区漕溪北路280号", text(order, R.id.task_address1));
        assertFalse(order.findViewById(R.id.task_address1).isEnabled());
        // The fee choice is labelled with the shop's fee rule, and with no price the total is
        // 5.00.
        assertEquals("5元+5%(手续费)", text(order, R.id.task_radio1));
        assertEquals("5.00", text(order, R.id.task_all));

        ((GridView) order.findViewById(R.id.task_gridView)).performItemClick(null, 0, 0);
        // Entry 0 of the photo dialog opens the picture grid for a result.
        pickInDialog(0);
        IntentForResult toPictures = shadowOf(order).getNextStartedActivityForResult();
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, toPictures.intent).setup().get();
        // The grid lists two images.
        assertEquals(2, ((GridView) grid.findViewById(R.id.gv_image_grid)).getAdapter().getCount());
        ((GridView) grid.findViewById(R.id.gv_image_grid)).performItemClick(null, 1, 1);
        // The confirm button ends the grid, and the order form counts one picture in Bimp.bmp.
        grid.findViewById(R.id.right_text).performClick();
        shadowOf(order).receiveResult(toPictures.intent, Activity.RESULT_OK, null);
        assertEquals(1, Bimp.bmp.size());

        ((EditText) order.findViewById(R.id.task_content)).setText("帮我买两瓶矿泉水送上楼");
        // Submits with content only and no price.
        order.findViewById(R.id.task_comit).performClick();
        TestEnv.waitFor("published", () -> ShadowToast.showedToast("发布成功"));
        assertEquals("好邻居便利店", shadowOf(order).getNextStartedActivity().getStringExtra("shop_name"));
        Map<String, Object> task = BackendServer.tasks().get(0);
        // The stored task carries the shop's id and uses the shop's address as the send address.
        assertEquals("801", task.get("shop_id"));
        assertEquals("上海市徐汇区漕溪北路280号", task.get("send"));
        assertEquals("$%#wr1_1.jpg", task.get("pic"));
    }

    /** J116: the history pages through the user's tasks, newest first. */
    @Test
    public void j116_history() throws Exception {
        TestEnv.login("13900006666", "pwd123");
        MicrotaskingActivity history = Robolectric.buildActivity(MicrotaskingActivity.class).setup().get();
        // With no tasks, the history shows an empty-list toast.
        assertEquals("我的微任务", text(history, R.id.top_win_title));
        TestEnv.waitFor("empty", () -> ShadowToast.showedToast("亲...您还未发布任务呢？"));

        // Twelve tasks are posted in order, so task 12 is the newest.
        for (int i = 1; i <= 12; i++) {
            post("第" + i + "个跑腿任务内容");
        }
        // A new activity is built so the list loads the tasks that now exist.
        history = Robolectric.buildActivity(MicrotaskingActivity.class).setup().get();
        ListView list = history.findViewById(R.id.mt_listView);
        // The first page holds 10 tasks, with task 12 first.
        TestEnv.waitFor("first page", () -> list.getAdapter().getCount() == 10);
        assertEquals("第12个跑腿任务内容", ((MicrotaskingInfo) list.getAdapter().getItem(0)).getMission());
        // Scrolling to the last row lets the upward drag act as a pull to load more.
        list.setSelection(9);
        TestEnv.settle(100);
        View pull = history.findViewById(R.id.mt_refresh_view);
        TestEnv.drag(pull, -400);
        // The second page adds the remaining 2, so task 1 ends up at index 11.
        TestEnv.waitFor("second page", () -> list.getAdapter().getCount() == 12);
        assertEquals("第1个跑腿任务内容", ((MicrotaskingInfo) list.getAdapter().getItem(11)).getMission());
        list.setSelection(11);
        TestEnv.settle(100);
        // A further pull at the end shows the no-more-data toast.
        TestEnv.drag(pull, -400);
        assertTrue(ShadowToast.showedToast("没有更多的数据了.."));
    }

    /** J117: a task's details; a waiting task is cancelled, a taken one shows the courier to call; a late cancel is refused. */
    @Test
    public void j117_detailCancelAndCall() throws Exception {
        TestEnv.login("13900007777", "pwd123");
        // The first task posted gets id "1" on the server and sits at tasks() index 0.
        post("帮我把文件送到徐汇区政府");
        post("帮我去药店买一盒感冒药");
        MicrotaskingActivity history = Robolectric.buildActivity(MicrotaskingActivity.class).setup().get();
        ListView list = history.findViewById(R.id.mt_listView);
        TestEnv.waitFor("tasks", () -> list.getAdapter().getCount() == 2);

        // Row 0 is the newest task, the second one posted.
        list.performItemClick(null, 0, 0);
        IntentForResult toDetail = shadowOf(history).getNextStartedActivityForResult();
        MicrotaskingDetailActivity detail = Robolectric.buildActivity(MicrotaskingDetailActivity.class, toDetail.intent).setup().get();
        assertEquals("帮我去药店买一盒感冒药", text(detail, R.id.mt_detail_content));
        assertEquals("等待中", text(detail, R.id.mt_detail_state));
        // A reward_type 2 task with reward 0 shows a cost of 10.00.
        assertEquals("10.00", text(detail, R.id.mt_detail_cost));
        detail.findViewById(R.id.mt_detail_cancel).performClick();
        TestEnv.waitFor("cancelled", () -> ShadowToast.showedToast("任务已取消"));
        assertEquals("已取消", text(detail, R.id.mt_detail_state));
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_layout).getVisibility());
        // The cancelled task is tasks() index 1, the second one posted.
        assertEquals("cancel", BackendServer.tasks().get(1).get("state"));
        // Passing the detail screen's result code makes the history update row 0's state without
        // reloading.
        shadowOf(history).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), null);
        assertEquals("cancel", ((MicrotaskingInfo) list.getAdapter().getItem(0)).getState());

        // opened with only the task's id (as a notice would), after a courier took it
        assertTrue(BackendServer.takeTask("1", "13761000001"));
        // Only the id is given, so the detail screen fetches the task and shows its layout once
        // the data arrives.
        Intent byId = new Intent().putExtra("weirenwu_id", "1");
        MicrotaskingDetailActivity taken = Robolectric.buildActivity(MicrotaskingDetailActivity.class, byId).setup().get();
        TestEnv.waitFor("fetched", () -> taken.findViewById(R.id.act_layout).getVisibility() == View.VISIBLE);
        assertEquals("已接单", text(taken, R.id.mt_detail_state));
        assertEquals("13761000001", text(taken, R.id.mt_detail_phoneNum));
        // The call button starts an intent with a tel: URI for the courier's number.
        taken.findViewById(R.id.mt_detail_phone).performClick();
        assertEquals("tel:13761000001", shadowOf(taken).getNextStartedActivity().getData().toString());

        // the list still said 等待中 when a courier took the task: the server refuses the cancel
        MicrotaskingInfo stale = (MicrotaskingInfo) list.getAdapter().getItem(1);
        MicrotaskingDetailActivity late = Robolectric.buildActivity(MicrotaskingDetailActivity.class,
                new Intent().putExtra("microtaskingInfo", stale)).setup().get();
        late.findViewById(R.id.mt_detail_cancel).performClick();
        TestEnv.waitFor("refused", () -> ShadowToast.showedToast("任务已有人接单，不能取消"));
        // The refused cancel leaves the task in the pickup state on the server.
        assertEquals("pickup", BackendServer.tasks().get(0).get("state"));
    }
}
