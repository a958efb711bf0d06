/*
 * Checks the preview-and-delete path. Tapping a picture in the post opens PhotoActivity at that
 * index, and its right_text button removes the shown picture from Bimp.drr. The post's grid then
 * shrinks once the result is handed back with receiveResult.
 */
package com.allanor.kuaidi.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.TucaoAddActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(KuaidiTestRunner.class)
public class PhotoActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        FileUtils.deleteDir();
        DevicePictures.install();
    }

    @Test
    public void deletingThePreviewedPictureTakesItOutOfTheTucaoPost() throws Exception {
        String a = DevicePictures.add(tmp.getRoot(), "a.png", "Camera");
        String b = DevicePictures.add(tmp.getRoot(), "b.png", "Camera");
        // The paths must be in drr before the post is built, because its grid already shows 3
        // cells right after setup: the two pictures plus one extra cell.
        Bimp.drr.addAll(Arrays.asList(a, b));

        TucaoAddActivity tucao = Robolectric.buildActivity(TucaoAddActivity.class).setup().get();
        GridView tucaoGrid = tucao.findViewById(R.id.gv_tucaoadd);
        assertEquals(3, tucaoGrid.getAdapter().getCount());
        tucaoGrid.performItemClick(null, 0, 0);
        IntentForResult toPhoto = shadowOf(tucao).getNextStartedActivityForResult();
        assertEquals(0, toPhoto.intent.getIntExtra("ID", -1));

        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, toPhoto.intent).setup().get();
        TextView title = photo.findViewById(R.id.top_win_title);
        // The title shows position over total: 1/2 before deleting and 1/1 after. After the
        // delete, drr keeps only b and max is 1.
        assertEquals("1/2", title.getText().toString());
        photo.findViewById(R.id.right_text).performClick();
        assertEquals("1/1", title.getText().toString());
        assertEquals(Arrays.asList(b), Bimp.drr);
        assertEquals(1, Bimp.max);
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());

        shadowOf(tucao).receiveResult(toPhoto.intent, Activity.RESULT_OK, null);
        // Once RESULT_OK reaches the post, its grid drops to one picture plus the extra cell, 2.
        assertEquals(2, tucaoGrid.getAdapter().getCount());
    }
}
