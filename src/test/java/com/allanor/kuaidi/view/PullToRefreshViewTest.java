package com.allanor.kuaidi.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.allanor.kuaidi.KuaidiTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(KuaidiTestRunner.class)
public class PullToRefreshViewTest {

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
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    /** Drags from y 400 by dy in steps of dy / 4, then lifts the finger. */
    private static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 400 + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    @Test
    public void dragDownAtTopRefreshesAndDragUpAtBottomLoadsMore() {
        PullToRefreshView view = pullView(3);
        drag(view, 400);
        assertEquals(1, headerRefreshes);
        assertEquals(0, footerRefreshes);

        view.onHeaderRefreshComplete();
        drag(view, -400);
        assertEquals(1, headerRefreshes);
        assertEquals(1, footerRefreshes);
    }

    @Test
    public void dragUpOnLongListAtItsTopDoesNotLoadMore() {
        PullToRefreshView view = pullView(100);
        drag(view, -400);
        assertEquals(0, footerRefreshes);
        assertEquals(0, headerRefreshes);
    }

    @Test
    public void shortDragOrDisabledDirectionStartsNothing() {
        PullToRefreshView view = pullView(3);
        drag(view, 60);
        view.disableScroolUp();
        drag(view, -400);
        assertEquals(0, headerRefreshes);
        assertEquals(0, footerRefreshes);
    }

    @Test
    public void noNewPullWhileRefreshing() {
        PullToRefreshView view = pullView(3);
        drag(view, 400);
        drag(view, -400);
        assertEquals(1, headerRefreshes);
        assertEquals(0, footerRefreshes);
    }
}
