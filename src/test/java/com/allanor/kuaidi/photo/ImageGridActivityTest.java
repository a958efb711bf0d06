/*
 * Checks ImageGridActivity when it is opened on a passed-in image list instead of the device's
 * folders. It also checks that the nine-picture limit counts paths already in Bimp.drr. Eight
 * paths are in drr and two shop pictures are offered, so the first click brings the total to nine.
 * The second click is refused with the limit toast, and confirming appends only /cache/s1, at
 * index 8.
 */
package com.allanor.kuaidi.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(KuaidiTestRunner.class)
public class ImageGridActivityTest {

    @Before
    public void setUp() {
        // Runs before each test. The test adds its own eight paths to drr and expects exactly nine
        // afterwards.
        FileUtils.deleteDir();
    }

    @Test
    public void shopPicturesCountTheOnesAlreadyPickedAgainstNine() {
        for (int i = 0; i < 8; i++) {
            Bimp.drr.add("/sdcard/myimage/" + i + ".jpg");
        }
        List<ImageItem> shop = new ArrayList<>();
        shop.add(new ImageItem("/cache/s1", "/cache/s1", "/cache/s1", false));
        shop.add(new ImageItem("/cache/s2", "/cache/s2", "/cache/s2", false));
        // as MicrotaskingTaskFragment opens it for 从店铺图片选择
        Intent intent = new Intent()
                .putExtra("imagelist", (Serializable) shop)
                .putExtra("isPhoto", false);

        // Opened with isPhoto false, the screen is expected to show the 店铺图片 (shop pictures)
        // title.
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        assertEquals("店铺图片", ((TextView) grid.findViewById(R.id.top_win_title)).getText().toString());
        GridView pictures = grid.findViewById(R.id.gv_image_grid);
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 1);
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        grid.findViewById(R.id.right_text).performClick();

        assertTrue(grid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        assertEquals(9, Bimp.drr.size());
        assertEquals("/cache/s1", Bimp.drr.get(8));
    }
}
