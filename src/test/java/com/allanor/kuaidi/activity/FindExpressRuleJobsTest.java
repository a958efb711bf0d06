/*
 * Drives the number-entry screen end to end under Robolectric. The screen is reached by touching
 * the main screen's number box. A typed or spoken number fills its guess list, which each test
 * reads back as plain strings before clicking rows, lock icons or the search button. Outcomes are
 * checked through started or returned intents, shown toasts and the brand codes kept in
 * SharedHelper. The field rule is filled only by openFromTheTab, so every helper that reads it
 * needs that call first. The brand-list tests build ExpressFirmActivity and ExpressBrandActivity
 * themselves and pass results between the screens by hand.
 */
package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.entity.MyCustom;
import com.allanor.kuaidi.util.SharedHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/** Typing a number, the brands guessed for it, pinning and choosing a brand (J9-J12). */
@RunWith(KuaidiTestRunner.class)
public class FindExpressRuleJobsTest {

    /**
     * Screen under test; it stays null in the call-list test, which never opens it.
     */
    private FindExpressRuleActivity rule;

    @Before
    public void setUp() {
        // Every test runs between this and TestEnv.stop, including the one that never touches the
        // rule screen.
        TestEnv.start();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /** The tab's number box is touched, and the screen it starts opens. */
    private void openFromTheTab() {
        SlidingMenuActivity main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
        // Gives the newly set-up main screen 200 ms to settle before its number box is touched.
        TestEnv.settle(200);
        View box = main.findViewById(R.id.tv_order_number);
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent, with one time as both down and event time and a point 10,10
        // inside the box, so the screen has to open on that touch alone.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
        // the next one, not this one again.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FindExpressRuleActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent so the rule screen gets whatever extras the tab put on it.
        rule = Robolectric.buildActivity(FindExpressRuleActivity.class, started).setup().get();
    }

    private ListView guesses() {
        return (ListView) rule.findViewById(R.id.lv_findexpress_rule);
    }

    /** The rows under the box: a brand and the number, or "+" for the row that opens all brands. */
    private List<String> rows() {
        // Idling the main looper first lets posted list updates reach the adapter before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = guesses();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is inflated afresh with a null convert view; a row without the number text
            // view is the one that opens the full brand list, recorded as +.
            TextView tv = lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_express_rule_expressNo);
            rows.add(tv == null ? "+" : tv.getText().toString());
        }
        return rows;
    }

    /** Types the number and waits for the brands guessed for it (asked a second after the last key). */
    private void type(String no, String firstRow) {
        ((EditText) rule.findViewById(R.id.et_findexpressrule_order_number)).setText(no);
        // The condition reads the rows again on each poll, so a list still showing the previous
        // number's guesses does not pass; for a number with no guess the expected first row is +.
        TestEnv.waitFor("guesses for " + no, () -> rows().size() > 0 && rows().get(0).equals(firstRow));
    }

    private Intent nextStarted() {
        return shadowOf(rule).getNextStartedActivity();
    }

    @Test
    public void typedNumberGetsTheGuessedBrandsAndATapOpensItsResult() {
        openFromTheTab();
        type("368000000001", "申通快递  368000000001");
        // Waits 300 ms more so any later guesses can join the list before it is compared in full.
        TestEnv.settle(300);
        // Each row reads brand name, two spaces, then the number, and the + row comes last.
        assertEquals(Arrays.asList("申通快递  368000000001", "顺丰速运  368000000001", "+"), rows());

        // Position 1 is the second guess, 顺丰速运: its code sf and the typed number go to the result
        // screen, and the rule screen finishes behind it.
        guesses().performItemClick(null, 1, 1);
        Intent started = nextStarted();
        assertEquals(FindExpressResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("sf", started.getStringExtra("express_no"));
        assertEquals("368000000001", started.getStringExtra("order_number"));
        assertTrue(rule.isFinishing());
    }

    @Test
    public void pinnedBrandComesFirstAndSearchTakesTheTopGuess() {
        openFromTheTab();
        type("758000000001", "中通快递  758000000001");
        TestEnv.settle(300);
        assertEquals(Arrays.asList("中通快递  758000000001", "顺丰速运  758000000001", "+"), rows());
        // Clicking the lock icon on the 顺丰 row pins that brand, stored as its code followed by a
        // dash.
        guesses().getAdapter().getView(1, null, guesses()).findViewById(R.id.item_express_rule_lock).performClick();
        assertEquals("sf-", SharedHelper.getInstance().getLockexpress());

        type("758000000002", "顺丰速运  758000000002");
        // 1300 ms is past the one-second delay before guesses are asked for, so the reordered list
        // is settled when compared.
        TestEnv.settle(1300);
        // With sf pinned, 顺丰 leads for the new number and the earlier top guess 中通 drops to
        // second.
        assertEquals(Arrays.asList("顺丰速运  758000000002", "中通快递  758000000002", "+"), rows());
        // The search button takes the first row, so the pinned sf is what it sends.
        rule.findViewById(R.id.tv_findexpress_rule_find).performClick();
        assertEquals("sf", nextStarted().getStringExtra("express_no"));
    }

    @Test
    public void searchRefusesAShortOrUnguessedNumber() {
        openFromTheTab();
        View find = rule.findViewById(R.id.tv_findexpress_rule_find);
        // With the box empty, the screen asks for a number.
        find.performClick();
        assertTrue(ShadowToast.showedToast("请输入运单号!"));
        ((EditText) rule.findViewById(R.id.et_findexpressrule_order_number)).setText("1234567");
        // Seven characters are refused as an incorrect number; the next step shows that eight get
        // past this check.
        find.performClick();
        assertTrue(ShadowToast.showedToast("请输入正确的运单号!"));
        type("12345678", "+");
        TestEnv.settle(1300);
        // No brand is guessed for 12345678, so only the + row is left and search asks for a brand
        // instead of starting anything.
        assertEquals(Arrays.asList("+"), rows());
        find.performClick();
        assertTrue(ShadowToast.showedToast("请选择快递品牌!"));
    }

    @Test
    public void spokenNumberFillsTheBox() {
        openFromTheTab();
        // The speech button starts a recognizer; idling lets it be created before the latest
        // instance is fetched.
        rule.findViewById(R.id.act_findexpressrule_speech).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("EA123456789CN")));
        // One candidate is fed as the recognizer's results; after the looper idles it is in the
        // number box and its guesses start with EMS.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("EA123456789CN", ((EditText) rule.findViewById(R.id.et_findexpressrule_order_number)).getText().toString());
        TestEnv.waitFor("guesses", () -> rows().get(0).equals("EMS  EA123456789CN"));
    }

    @Test
    public void otherBrandIsPickedFromTheListOrBySearchAndQueried() {
        openFromTheTab();
        type("3100000000001", "韵达快递  3100000000001");
        TestEnv.settle(300);
        // The last row is the + row; tapping it opens the brand list with type rule, so a chosen
        // brand comes back to this screen.
        guesses().performItemClick(null, rows().size() - 1, 0);
        Intent toFirms = nextStarted();
        assertEquals(ExpressFirmActivity.class.getName(), toFirms.getComponent().getClassName());
        assertEquals("rule", toFirms.getStringExtra("type"));

        ExpressFirmActivity firms = Robolectric.buildActivity(ExpressFirmActivity.class, toFirms).setup().get();
        ListView lv = firms.findViewById(R.id.lv_expressfirm);
        // Position of the brand with code ht; it stays -1 if absent, and with duplicates the last
        // match wins.
        int ht = -1;
        for (int i = 0; i < lv.getCount(); i++) {
            if ("ht".equals(((MyCustom) lv.getItemAtPosition(i)).getExpressCode())) {
                ht = i;
            }
        }
        // Locking from the full brand list pins a brand the same way as on the guess rows, code
        // plus dash.
        lv.getAdapter().getView(ht, null, lv).findViewById(R.id.iv_lock).performClick();
        assertEquals("ht-", SharedHelper.getInstance().getLockexpress());

        // The layout opens the brand search screen; its intent is kept so the search's result can
        // be handed back to firms.
        firms.findViewById(R.id.expressfirm_layout).performClick();
        Intent toSearch = shadowOf(firms).getNextStartedActivity();
        ExpressBrandActivity search = Robolectric.buildActivity(ExpressBrandActivity.class, toSearch).setup().get();
        ((EditText) search.findViewById(R.id.act_expressCall_content)).setText("圆通");
        ListView found = search.findViewById(R.id.act_expressCall_listView);
        // Typing 圆通 narrows the search to exactly one brand.
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        // Screens built on their own are not linked, so the search's result intent is delivered to
        // firms by hand; firms then keeps yt as the rule brand and finishes.
        shadowOf(firms).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("yt", SharedHelper.getInstance().getRuleExpress());
        assertTrue(firms.isFinishing());

        // Firms' result, delivered the same way, makes the rule screen open the result screen for
        // yt and the number typed at the start.
        shadowOf(rule).receiveResult(toFirms, Activity.RESULT_OK, shadowOf(firms).getResultIntent());
        Intent started = nextStarted();
        assertEquals(FindExpressResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("yt", started.getStringExtra("express_no"));
        assertEquals("3100000000001", started.getStringExtra("order_number"));
    }

    @Test
    public void callListDialsTheHotlineOfTheBrandTappedOrFound() {
        // Built directly with type call, the brand list becomes the hotline list with its own
        // title.
        ExpressFirmActivity firms = Robolectric.buildActivity(ExpressFirmActivity.class,
                new Intent().putExtra("type", "call")).setup().get();
        assertEquals("快递电话大全", ((TextView) firms.findViewById(R.id.top_win_title)).getText().toString());
        ListView lv = firms.findViewById(R.id.lv_expressfirm);
        // Tapping position 1 starts an intent whose data is a tel: URI carrying that brand's
        // hotline.
        lv.performItemClick(null, 1, 1);
        assertEquals("tel:95543", shadowOf(firms).getNextStartedActivity().getDataString());
        firms.findViewById(R.id.expressfirm_layout).performClick();
        Intent toSearch = shadowOf(firms).getNextStartedActivity();
        // The search screen carries the call type on, so picking a found brand dials from the
        // search screen itself.
        assertEquals("call", toSearch.getStringExtra("type"));
        ExpressBrandActivity search = Robolectric.buildActivity(ExpressBrandActivity.class, toSearch).setup().get();
        ((EditText) search.findViewById(R.id.act_expressCall_content)).setText("顺丰");
        ((ListView) search.findViewById(R.id.act_expressCall_listView)).performItemClick(null, 0, 0);
        assertEquals("tel:95338", shadowOf(search).getNextStartedActivity().getDataString());
    }
}
