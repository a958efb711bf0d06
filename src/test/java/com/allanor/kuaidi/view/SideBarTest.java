/*
 * Tests that SideBar maps a touch to one of the entries given by setDate, shows that entry in the
 * attached TextView while touched, and calls the listener only when the entry under the finger
 * changes. Laid out 400 px tall with four entries, touches at y 250 and 260 both land on B and y
 * 50 lands on 全部, as the assertions expect. The view is built in code with null attributes and
 * given a size through layout alone.
 */
package com.allanor.kuaidi.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.entity.CityCustom;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(KuaidiTestRunner.class)
public class SideBarTest {

    @Test
    public void reportsTheEntryUnderTheFingerOncePerChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SideBar bar = new SideBar(activity, null);
        List<CityCustom> tags = new ArrayList<>();
        for (String letter : new String[] {"全部", "A", "B", "C"}) {
            CityCustom c = new CityCustom();
            c.setSortLetters(letter);
            tags.add(c);
        }
        // Each entry's sort letters are what the bar shows and reports, so a multi-character label
        // such as 全部 works like a single letter.
        bar.setDate(tags);
        TextView shown = new TextView(activity);
        bar.setTextView(shown);
        final List<String> reported = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                reported.add(s);
            }
        });
        // layout sets the 400 px height that the touch positions are mapped against.
        bar.layout(0, 0, 30, 400);

        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 250, 0));
        // The down event already shows B in the TextView and makes it visible.
        assertEquals("B", shown.getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());
        // The move to y 260 stays on B, so no second report is made.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 260, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 50, 0));
        // Lifting the finger hides the TextView as INVISIBLE, not GONE.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 50, 0));

        // Three touches over two distinct entries give exactly two reports, in order.
        assertEquals(2, reported.size());
        assertEquals("B", reported.get(0));
        assertEquals("全部", reported.get(1));
        assertEquals(View.INVISIBLE, shown.getVisibility());
    }
}
