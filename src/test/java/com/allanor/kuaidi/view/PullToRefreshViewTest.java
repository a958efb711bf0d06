/*
 * Robolectric tests of PullToRefreshView. pullView wraps a ListView of n rows in the view, wires
 * listeners that count header and footer refreshes into the test's fields, and lays it out at
 * 480×800. TestEnv.drag pulls down with a positive distance and up with a negative one. A refresh
 * must be completed before the view accepts another pull.
 */
package com.allanor.kuaidi.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.TestEnv;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(KuaidiTestRunner.class)
public class PullToRefreshViewTest {

    /**
     * JUnit makes a new instance for each test method, so both counters start at zero in every
     * test.
     */
    private int headerRefreshes;
    private int footerRefreshes;

    private PullToRefreshView pullView(int rows) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            items.add("row " + i);
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        // The view is built in code rather than inflated, so onFinishInflate, which inflation
        // would normally call, is invoked by hand after the list has been added.
        PullToRefreshView view = new PullToRefreshView(activity, null);
        view.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.onFinishInflate();
        view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView v) {
                headerRefreshes++;
            }
        });
        view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView v) {
                footerRefreshes++;
            }
        });
        // An exact 480×800 measure and layout give real sizes. Three rows fit in 800 px, so that
        // list is at both its top and its bottom, while a list of 100 rows is at its top only.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    @Test
    public void dragDownAtTopRefreshesAndDragUpAtBottomLoadsMore() {
        PullToRefreshView view = pullView(3);
        // A 400 px pull down at the top fires the header refresh and not the footer.
        TestEnv.drag(view, 400);
        assertEquals(1, headerRefreshes);
        assertEquals(0, footerRefreshes);

        // Completing the header refresh is what lets the following pull up start a footer refresh.
        view.onHeaderRefreshComplete();
        TestEnv.drag(view, -400);
        assertEquals(1, headerRefreshes);
        assertEquals(1, footerRefreshes);
    }

    @Test
    public void dragUpOnLongListAtItsTopDoesNotLoadMore() {
        PullToRefreshView view = pullView(100);
        // The long list is at its top, not its bottom, so a pull up starts neither refresh.
        TestEnv.drag(view, -400);
        assertEquals(0, footerRefreshes);
        assertEquals(0, headerRefreshes);
    }

    @Test
    public void shortDragOrDisabledDirectionStartsNothing() {
        PullToRefreshView view = pullView(3);
        // A 60 px pull is too short to start a refresh; disableScroolUp then blocks the pull up
        // that would otherwise load more, as in the first test.
        TestEnv.drag(view, 60);
        view.disableScroolUp();
        TestEnv.drag(view, -400);
        assertEquals(0, headerRefreshes);
        assertEquals(0, footerRefreshes);
    }

    @Test
    public void noNewPullWhileRefreshing() {
        PullToRefreshView view = pullView(3);
        // Without onHeaderRefreshComplete, the view is still refreshing, so the pull up is
        // ignored.
        TestEnv.drag(view, 400);
        TestEnv.drag(view, -400);
        assertEquals(1, headerRefreshes);
        assertEquals(0, footerRefreshes);
    }
}
