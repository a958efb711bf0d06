/*
 * Drives the app under Robolectric with the launcher activity resolved through the package
 * manager, so the tests fail if the MAIN/LAUNCHER entry stops naming SlidingMenuActivity. Each
 * test opens the activity with start(). It then either reads texts from the visible view tree, or
 * clicks and idles the main looper so that slides and tab switches complete before checking.
 * TestEnv.start and TestEnv.stop surround every test, and start() calls TestEnv.settle before
 * returning.
 */
package com.allanor.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.fragment.CourierFragment;
import com.allanor.kuaidi.fragment.TucaoFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the host resolves the launcher activity (MAIN/LAUNCHER) and opens it with the
 * stand-in backend running. Run as a program it prints what the main screen shows and saves it
 * as target/main-screen.png.
 */
@RunWith(KuaidiTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    public static void main(String[] args) {
        // Set before any test runs, because the Robolectric runner reads it as a system property
        // when it starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppStartTest.class);
        for (Failure failure : result.getFailures()) {
            // Only failures are printed; the exit code, 0 on success and 1 otherwise, lets a
            // script tell the outcome.
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Before
    public void setUp() {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    @Test
    public void launcherShowsTheMainScreen() throws Exception {
        Activity main = start();
        // Child 0 is read as the menu and child 1 as the content, the order in which SlidingMenu
        // adds its behind and above frames.
        List<String> menu = texts(SlidingMenuActivity.mSlidingMenu.getChildAt(0), new ArrayList<String>());
        List<String> content = texts(SlidingMenuActivity.mSlidingMenu.getChildAt(1), new ArrayList<String>());
        System.out.println("Started " + main.getClass().getName());
        System.out.println("Menu:    " + menu);
        System.out.println("Content: " + content);
        File png = new File("target/main-screen.png");
        // The decor view is drawn, so the picture covers the window for the configured 360x640 dp
        // at xhdpi, which is 720x1280 px.
        save(main.getWindow().getDecorView(), png);
        System.out.println("Screen saved as " + png.getAbsolutePath());

        // The assertions come after printing and saving, so a failing run still leaves its output
        // and its picture.
        assertTrue(menu.contains("点击登录"));
        assertTrue(content.contains("暂时没有单号！"));
    }

    @Test
    public void menuOpensFromTheTitleAndTabsSwitch() throws Exception {
        SlidingMenuActivity main = (SlidingMenuActivity) start();
        View content = SlidingMenuActivity.mSlidingMenu.getChildAt(1);
        // The tabs are looked up as child fragments of whatever fragment sits in
        // R.id.content_frame; with none there, this throws a NullPointerException.
        FragmentManager tabs = main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager();

        main.findViewById(R.id.fragment_left_img).performClick();
        // 500 ms of main-looper time is longer than SlidingMenu's 250 ms slide, so the translation
        // is read after it ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(content.getTranslationX() > 0);

        main.findViewById(R.id.menu_findexpress).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Tapping a menu item is expected to close the menu, putting the content back at exactly
        // 0.
        assertEquals(0f, content.getTranslationX(), 0f);

        ((RadioButton) main.findViewById(R.id.tab_radio2)).setChecked(true);
        // Runs the main-thread work posted by the tab change before the shown fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(tabs) instanceof CourierFragment);
        ((RadioButton) main.findViewById(R.id.tab_radio3)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(tabs) instanceof TucaoFragment);
    }

    /**
     * Returns the single fragment that isn't hidden, or null if all are hidden; a second visible
     * fragment fails the assertion inside the loop.
     */
    private static Fragment shown(FragmentManager fm) {
        Fragment shown = null;
        for (Fragment f : fm.getFragments()) {
            if (!f.isHidden()) {
                assertEquals(null, shown);
                shown = f;
            }
        }
        return shown;
    }

    /** Resolves and opens the launcher activity as the host does. */
    public static Activity start() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Fails early if the launcher resolves to any other activity.
        assertEquals(SlidingMenuActivity.class.getName(), info.activityInfo.name);
        intent.setClassName(app, info.activityInfo.name);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestEnv.settle(300);
        return activity;
    }

    /** The texts of the shown TextViews under view, in order. */
    static List<String> texts(View view, List<String> into) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView) {
            // Texts are trimmed and blank ones dropped. into is filled depth-first in child order
            // and returned, so callers pass a fresh list.
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                into.add(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), into);
            }
        }
        return into;
    }

    private static void save(View root, File png) throws Exception {
        // Uses the root's current size, so the root must already be laid out; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the parent directory first, so the file can be opened even when target/ doesn't
        // exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
