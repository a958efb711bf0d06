/*
 * Runs the Tucao tab from the app's start, covering the feed and its kinds, likes, shares, posting
 * with a photo, detail pages and comments, all checked against the posts and counters
 * BackendServer holds. open builds the main activity, checks tab_radio3, keeps the TucaoFragment's
 * root view and waits for the first page. list, item and row read the ListView, its TucaoInfo
 * items and its visible child views. kind picks a feed kind from the title popup by its text.
 * logIn fills the login dialog, and click idles a second before tapping so the app accepts the
 * repeat tap. Each test runs between TestEnv.start, FileUtils.deleteDir and TestEnv.stop.
 */
package com.allanor.kuaidi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.activity.ImagePagerActivity;
import com.allanor.kuaidi.activity.LoginActivity;
import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.activity.TucaoAddActivity;
import com.allanor.kuaidi.activity.TucaoDetailActivity;
import com.allanor.kuaidi.entity.TucaoInfo;
import com.allanor.kuaidi.photo.FileUtils;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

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

/** J78-J84: the 吐槽 tab from the app's start against the stand-in backend's seeded board. */
@RunWith(KuaidiTestRunner.class)
public class TucaoJobsTest {

    /**
     * Credentials used both to register a user with BackendServer.addUser and to sign in through
     * the dialogs or TestEnv.login.
     */
    private static final String MOBILE = "13812345678";
    private static final String PWD = "secret1";
    /**
     * Content expected in the first row of the feed's first page.
     */
    private static final String FIRST = "快递员把包裹放在门口就走了，连个电话都没打";

    private SlidingMenuActivity main;
    /**
     * The fragment's root view rather than the fragment; every lookup starts from it.
     */
    private View tab;

    @Before
    public void setUp() {
        TestEnv.start();
        // Runs after TestEnv.start, so each test starts with the directory deleteDir empties.
        FileUtils.deleteDir();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /** J78: the first page, paging to the end, then 热门 and 附近 (by the cached place) from the title. */
    @Test
    public void feedPagesAndKinds() {
        // The cached coordinates must be set before open, because the 附近 kind searches around
        // them.
        SharedHelper.getInstance().setLat("31.1880");
        SharedHelper.getInstance().setLng("121.4370");
        open();
        // The first page holds five posts.
        assertEquals(5, list().getCount());
        assertEquals(FIRST, item(0).getContent());

        // A negative distance pulls up and loads the next page: two more posts, seven in all.
        TestEnv.pull(list(), -400);
        TestEnv.waitFor("page 2", () -> list().getCount() == 7);
        assertEquals("双休日不派件，周一一大早就堆在门卫室了", item(6).getContent());
        TestEnv.pull(list(), -400);
        // A further pull finds no more and shows the all-loaded toast.
        TestEnv.waitFor("the end", () -> ShadowToast.showedToast("已加载全部数据"));

        kind("热门");
        TestEnv.waitFor("hot", () -> list().getCount() == 3);
        // Hot posts are expected in descending score, where score adds likes, votes and shares.
        assertEquals(Arrays.asList("22", "6", "3"), Arrays.asList(score(0), score(1), score(2)));

        kind("附近");
        // Nearby posts all carry addresses in the same district as the cached place.
        TestEnv.waitFor("near", () -> list().getCount() == 5);
        for (int i = 0; i < 5; i++) {
            assertTrue(item(i).getAddress().startsWith("上海市徐汇区"));
        }
        kind("全部");
        // Back on 全部, the count is checked without waiting: the seven posts already loaded are
        // kept.
        assertEquals(7, list().getCount());
    }

    /** J78 我的: the login dialog (the server's refusal shown), an empty list, then a 401 renews the session. */
    @Test
    public void mineAsksForLoginAndRenewsAnExpiredSession() {
        BackendServer.addUser(MOBILE, PWD);
        open();
        // 我的 with no session opens the login dialog rather than loading.
        kind("我的");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A wrong password leaves the dialog open and shows the server's refusal as a toast.
        logIn(dialog, "wrong12");
        TestEnv.waitFor("refusal", () -> ShadowToast.showedToast("用户名或密码错误"));
        logIn(dialog, PWD);
        // A good password closes the dialog and loads mine, which is empty for a fresh user.
        TestEnv.waitFor("empty mine", () -> ShadowToast.showedToast("没有获取到数据"));
        assertTrue(ShadowToast.showedToast("登录成功，加载数据中，请稍后..."));
        assertFalse(dialog.isShowing());

        String old = SharedHelper.getInstance().getSessionId();
        // Expiring every session makes the next request fail with 401.
        BackendServer.expireSessions();
        // Toasts are cleared so the next check only sees one shown after the retry.
        ShadowToast.reset();
        TestEnv.pull(list(), 400);
        TestEnv.waitFor("retry", () -> ShadowToast.showedToast("没有获取到数据"));
        // The 401 leads to a new session, which differs from the old one and is live on the
        // server.
        assertNotEquals(old, SharedHelper.getInstance().getSessionId());
        assertTrue(BackendServer.isLive(SharedHelper.getInstance().getSessionId()));
    }

    /** J79: without a session the row asks to log in; with one, 赞 and 赞 again. */
    @Test
    public void likeFromARow() {
        open();
        View like = row(0).findViewById(R.id.ll_tucao_item_like);
        like.performClick();
        // Without a session the like only opens the login dialog and the count stays 12.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("12", item(0).getLike_count());

        TestEnv.login(MOBILE, PWD);
        // click idles a second first; the count goes up at once and the server's good counter
        // follows.
        click(like);
        assertEquals("13", ((TextView) like.findViewById(R.id.tv_tucao_item_like)).getText().toString());
        TestEnv.waitFor("liked", () -> "13".equals(BackendServer.tucao("1").get("good")));
        // A second like on the same row takes it back, both on screen and on the server.
        click(like);
        assertEquals("12", ((TextView) like.findViewById(R.id.tv_tucao_item_like)).getText().toString());
        TestEnv.waitFor("unliked", () -> "12".equals(BackendServer.tucao("1").get("good")));
    }

    /** J80 */
    @Test
    public void shareFromARow() {
        open();
        row(0).findViewById(R.id.ll_tucao_item_share).performClick();
        // Logged out, the shared link carries user_id=0, and the share is counted on the server.
        assertTrue(shared(main).contains("/tucao/detail?topic_id=1&user_id=0"));
        TestEnv.waitFor("share counted", () -> "4".equals(BackendServer.tucao("1").get("fenxiang")));
    }

    /**
     * J81 from + (logging in first), the checks, a photo from the camera, sent; the feed shows it
     * with its picture, the detail (by topic_id) too, 我的 holds it and a logout empties 我的.
     */
    @Test
    public void postWithAPhotoAfterLoggingIn() throws Exception {
        BackendServer.addUser(MOBILE, PWD);
        // External storage is reported as mounted, so the camera path is offered.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        // The + button needs a session: it starts LoginActivity for a result, naming tuCaoAdd as
        // the service to resume.
        tab.findViewById(R.id.fragment_right_img1).performClick();
        IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("tuCaoAdd", toLogin.intent.getStringExtra("service"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(PWD);
        // Calls the login handler directly; a null view is passed since the handler is not reached
        // through a click here.
        login.login(null);
        TestEnv.waitFor("login", login::isFinishing);
        // The login result carries no data; the main activity then starts the add screen on its
        // own.
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
        IntentForResult toAdd = shadowOf(main).getNextStartedActivityForResult();
        TucaoAddActivity add = Robolectric.buildActivity(TucaoAddActivity.class, toAdd.intent).setup().get();

        ((GridView) add.findViewById(R.id.gv_tucaoadd)).performItemClick(null, 0, 0);
        ListView chooser = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listView);
        chooser.performItemClick(null, 1, 1);
        IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 40 by 30 JPEG where the capture intent asked for output, standing in for the
        // camera's picture.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // After the camera result the grid holds two cells.
        assertEquals(2, ((GridView) add.findViewById(R.id.gv_tucaoadd)).getAdapter().getCount());

        EditText text = add.findViewById(R.id.et_tucaoadd);
        text.setText("太慢了");
        // Appending an emoji is refused with a toast and the text stays as it was.
        text.append("😀");
        assertTrue(ShadowToast.showedToast("不支持表情输入"));
        assertEquals("太慢了", text.getText().toString());
        // Three characters are too short, so sending is refused before any request.
        add.findViewById(R.id.right_text).performClick();
        assertTrue(ShadowToast.showedToast("请输入吐槽内容,且内容必须大于5个字符"));
        text.append("，三天还没到");
        // The appended text makes nine characters; click waits a second because the same button
        // was just tapped.
        click(add.findViewById(R.id.right_text));
        TestEnv.waitFor("sent", () -> ShadowToast.showedToast("吐槽成功"));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Feeding RESULT_OK back to the main activity refreshes the feed, putting the new post
        // first.
        shadowOf(main).receiveResult(toAdd.intent, Activity.RESULT_OK, null);
        TestEnv.waitFor("refreshed", () -> item(0).getContent().equals("太慢了，三天还没到"));
        ((GridView) row(0).findViewById(R.id.gv_tucao_item)).performItemClick(null, 0, 0);
        // The pager is opened with the uploaded picture's url, and the fetched image keeps its
        // width of 40.
        assertEquals(40, picture(shadowOf(main).getNextStartedActivity()).getWidth());

        Intent byTopic = new Intent().putExtra("topic_id", item(0).getId());
        // A detail opened by topic_id alone loads the post and its picture from the server.
        TucaoDetailActivity detail = Robolectric.buildActivity(TucaoDetailActivity.class, byTopic).setup().get();
        TestEnv.waitFor("detail", () -> text(detail, R.id.tv_tucao_item_content).equals("太慢了，三天还没到"));
        ((GridView) detail.findViewById(R.id.gv_tucao_item)).performItemClick(null, 0, 0);
        assertEquals(30, picture(shadowOf(detail).getNextStartedActivity()).getHeight());

        kind("我的");
        // 我的 now holds the one post, and the logout broadcast clears that list at once.
        TestEnv.waitFor("mine", () -> list().getCount() == 1);
        Utility.sendLogoutBroadcast(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list().getCount());
    }

    /** J82: a row opens its detail, whose comments page to the end. */
    @Test
    public void detailFromARowPagesItsComments() {
        open();
        list().performItemClick(row(0), 0, 0);
        IntentForResult toDetail = shadowOf(main).getNextStartedActivityForResult();
        // Rows open the detail for a result with request code 2005.
        assertEquals(2005, toDetail.requestCode);
        TucaoDetailActivity detail = Robolectric.buildActivity(TucaoDetailActivity.class, toDetail.intent).setup().get();
        ListView comments = detail.findViewById(R.id.lv_tucaodetail);
        // Comments page like the feed: five, then seven, then the all-loaded toast.
        TestEnv.waitFor("comments", () -> comments.getCount() == 5);
        assertEquals("7", text(detail, R.id.tv_tucao_item_vote));
        TestEnv.pull(comments, -400);
        TestEnv.waitFor("page 2", () -> comments.getCount() == 7);
        TestEnv.pull(comments, -400);
        TestEnv.waitFor("the end", () -> ShadowToast.showedToast("已加载全部数据"));

        // An unknown topic id shows a refusal toast and hides the comment input. The share click
        // after it must not throw.
        TucaoDetailActivity gone = Robolectric.buildActivity(TucaoDetailActivity.class, new Intent().putExtra("topic_id", "999")).setup().get();
        TestEnv.waitFor("refused", () -> ShadowToast.showedToast("该吐槽不存在"));
        assertEquals(View.GONE, gone.findViewById(R.id.act_tucaoDetail_input).getVisibility());
        gone.findViewById(R.id.ll_tucao_item_share).performClick();
    }

    /** J83: the emoji check, the login gate, the comment sent, then the empty check. */
    @Test
    public void commentAfterLoggingIn() {
        BackendServer.addUser(MOBILE, PWD);
        TucaoDetailActivity detail = Robolectric.buildActivity(TucaoDetailActivity.class,
                new Intent().putExtra("topic_id", "3")).setup().get();
        // Topic 3 starts without comments, so the placeholder text is shown.
        TestEnv.waitFor("detail", () -> text(detail, R.id.nobody).equals("还没有人评论~"));
        EditText et = detail.findViewById(R.id.et_tucaodetail);
        et.setText("同意");
        // The emoji is refused, so the text becomes the two plain parts joined.
        et.append("👍");
        assertTrue(ShadowToast.showedToast("不支持表情输入"));
        et.append("楼主");
        // Sending without a session opens the login dialog. Logging in there lets the comment go
        // through, raising the vote count and the server's huifu counter to 1.
        detail.findViewById(R.id.act_tucaoDetail_send).performClick();
        logIn(ShadowDialog.getLatestDialog(), PWD);
        TestEnv.waitFor("sent", () -> ShadowToast.showedToast("发送成功"));
        assertEquals("1", text(detail, R.id.tv_tucao_item_vote));
        assertEquals("同意楼主", ((TextView) ((ListView) detail.findViewById(R.id.lv_tucaodetail)).getAdapter()
                .getView(0, null, null).findViewById(R.id.tv_tucao_item_content)).getText().toString());
        assertEquals("1", BackendServer.tucao("3").get("huifu"));

        // Sending again after the box was cleared is refused as empty; click waits a second past
        // the last tap.
        click(detail.findViewById(R.id.act_tucaoDetail_send));
        assertTrue(ShadowToast.showedToast("评论内容不能为空"));
    }

    /** J84: 赞 and 分享 in the detail; going back hands the updated post to the feed's row. */
    @Test
    public void likeAndShareInTheDetailComeBackToTheFeed() {
        // The returned user id is expected in the shared link's user_id.
        String me = TestEnv.login(MOBILE, PWD);
        open();
        list().performItemClick(row(0), 0, 0);
        IntentForResult toDetail = shadowOf(main).getNextStartedActivityForResult();
        TucaoDetailActivity detail = Robolectric.buildActivity(TucaoDetailActivity.class, toDetail.intent).setup().get();
        detail.findViewById(R.id.ll_tucao_item_like).performClick();
        assertEquals("13", text(detail, R.id.tv_tucao_item_like));
        detail.findViewById(R.id.ll_tucao_item_share).performClick();
        assertTrue(shared(detail).contains("/tucao/detail?topic_id=1&user_id=" + me));
        TestEnv.waitFor("stored", () -> "13".equals(BackendServer.tucao("1").get("good"))
                && "4".equals(BackendServer.tucao("1").get("fenxiang")));

        // The back arrow finishes the detail with the updated post as its result.
        detail.findViewById(R.id.top_left_img).performClick();
        assertTrue(detail.isFinishing());
        shadowOf(main).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Fed back, the result replaces the row's item, so the row shows the new like state and
        // count.
        assertEquals("true", item(0).getIs_like());
        assertEquals("13", text(row(0), R.id.tv_tucao_item_like));
    }

    /** Opens the app and its 吐槽 tab; waits for the first page. */
    private void open() {
        main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.tab_radio3)).setChecked(true);
        // Keeps the root view of the last TucaoFragment found among the child fragments.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments()) {
            if (f instanceof TucaoFragment) {
                tab = f.getView();
            }
        }
        // Waits until the first page has arrived, so every test starts with posts listed.
        TestEnv.waitFor("feed", () -> list().getCount() > 0);
    }

    private ListView list() {
        return tab.findViewById(R.id.lv_tucao);
    }

    private TucaoInfo item(int i) {
        return (TucaoInfo) list().getItemAtPosition(i);
    }

    private View row(int i) {
        // Lays out pending work first; positions are turned into child indexes by subtracting the
        // first visible position, so a row that is not laid out gives null.
        shadowOf(Looper.getMainLooper()).idle();
        return list().getChildAt(i - list().getFirstVisiblePosition());
    }

    private String score(int i) {
        TucaoInfo t = item(i);
        // Adds likes, votes and shares as integers; a non-numeric count makes parseInt throw.
        return String.valueOf(Integer.parseInt(t.getLike_count()) + Integer.parseInt(t.getVote_count())
                + Integer.parseInt(t.getShare_count()));
    }

    private static String text(Activity a, int id) {
        // Searches the activity's whole window, including views outside its content layout.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Picks a kind from the title's drop-down. */
    private void kind(String kind) {
        tab.findViewById(R.id.fragment_text_layout).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<View> found = new ArrayList<>();
        // Collects views whose text contains kind and clicks the first one, so a kind whose text
        // appears in another entry could pick the wrong one.
        popup.findViewsWithText((ArrayList<View>) (List<?>) found, kind, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void logIn(Dialog dialog, String pwd) {
        ((EditText) dialog.findViewById(R.id.et_login_Account)).setText(MOBILE);
        ((EditText) dialog.findViewById(R.id.et_login_Password)).setText(pwd);
        // The negative button is the one that submits this login dialog.
        dialog.findViewById(R.id.negativeButton).performClick();
    }

    /** A click a second after the last one (the app ignores double clicks). */
    private static void click(View v) {
        // Advances the main looper's clock by a second before the tap, so the tap is not taken as
        // a double click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    /** The text of the share sheet the activity opened. */
    private static String shared(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        // The share sheet is a chooser wrapping the send intent; the text is read from that inner
        // intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The picture behind the first url ImagePagerActivity is opened with, fetched as the viewer does. */
    private static BufferedImage picture(Intent toPager) throws Exception {
        assertEquals(ImagePagerActivity.class.getName(), toPager.getComponent().getClassName());
        // Fetches the first image url over the network with ImageIO and decodes it, so sizes can
        // be checked.
        return ImageIO.read(new URL(toPager.getStringArrayListExtra("image_urls").get(0)));
    }
}
