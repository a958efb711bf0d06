/*
 * Checks that the task-completion screen, built by Robolectric from an intent carrying content,
 * fee and shop name but no reward extra, shows those three values in its text views and hides the
 * reward row.
 */
package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(KuaidiTestRunner.class)
public class MicrotaskingCompleteActivityTest {

    @Test
    public void showsWhatWasPublished() {
        // as MicrotaskingTaskFragment sends it for a shop order without a reward
        Intent intent = new Intent()
                .putExtra("content", "帮忙取一个快递送到3号楼")
                .putExtra("paotuifei", "10.0")
                .putExtra("shop_name", "楼下便利店");
        // setup() runs the activity through create, start and resume, so the views are already
        // filled from the intent extras when they are read.
        MicrotaskingCompleteActivity done = Robolectric.buildActivity(MicrotaskingCompleteActivity.class, intent)
                .setup().get();
        assertEquals("帮忙取一个快递送到3号楼", text(done, R.id.mt_complete_content));
        // The fee view shows the extra with a 元 suffix appended, so "10.0" becomes "10.0元".
        assertEquals("10.0元", text(done, R.id.mt_complete_paotuifei));
        assertEquals("楼下便利店", text(done, R.id.mt_complete_shop));
        // No "reward" extra was put into the intent, and the reward row is expected to be GONE in
        // that case.
        assertEquals(View.GONE, done.findViewById(R.id.mt_complete_reward_layout).getVisibility());
    }

    private static String text(MicrotaskingCompleteActivity a, int id) {
        // Casts to TextView, so it throws ClassCastException if the id names a view of another
        // kind.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
