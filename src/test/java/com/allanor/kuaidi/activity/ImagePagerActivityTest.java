/*
 * Checks that Utility.imageBrower opens the image pager at the tapped index, and that the pager's
 * indicator shows a one-based position over the total as the page changes.
 */
package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(KuaidiTestRunner.class)
public class ImagePagerActivityTest {

    @Test
    public void opensAtTheTappedImageAndCountsAsItPages() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Three URLs on port 1 of the loopback address; the checks use only the list's size and
        // order.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(
                "http://127.0.0.1:1/a.jpg", "http://127.0.0.1:1/b.jpg", "http://127.0.0.1:1/c.jpg"));
        // Index 1 is zero-based, so the second image is the tapped one.
        Utility.imageBrower(from, 1, urls);
        Intent opened = shadowOf(from).getNextStartedActivity();

        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, opened).setup().get();
        ViewPager vp = pager.findViewById(R.id.vp_image_pager);
        TextView indicator = pager.findViewById(R.id.tv_image_indicator);
        // The pager starts at item 1 of 3, and the indicator shows it one-based as 2/3.
        assertEquals(1, vp.getCurrentItem());
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals("2/3", indicator.getText().toString());

        // Changing the page in code updates the indicator with no looper idling in between.
        vp.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
    }
}
