/*
 * Walks the picture-picking chain under Robolectric: TucaoAddActivity starts AlbumActivity for a
 * result, and AlbumActivity starts ImageGridActivity for a result. Each result is handed back by
 * hand with receiveResult, innermost first. Every result carries null data, so the tests check the
 * picked paths in the static Bimp.drr list. DevicePictures supplies real PNG files listed by
 * folder.
 */
package com.allanor.kuaidi.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.TucaoAddActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(KuaidiTestRunner.class)
public class AlbumActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File dir;

    @Before
    public void setUp() {
        FileUtils.deleteDir();
        // Storage is reported mounted and the picture provider is reinstalled with no rows, so
        // each test lists only the pictures it adds itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DevicePictures.install();
        dir = tmp.getRoot();
    }

    @Test
    public void picksPicturesFromAPhoneFolderIntoTheTucaoPost() throws Exception {
        // Three pictures in two folders: Camera holds a and c, Download holds b. The album should
        // therefore show 2 folders with Camera first, and the Camera grid 2 pictures.
        String a = DevicePictures.add(dir, "a.png", "Camera");
        DevicePictures.add(dir, "b.png", "Download");
        String c = DevicePictures.add(dir, "c.png", "Camera");

        TucaoAddActivity tucao = Robolectric.buildActivity(TucaoAddActivity.class).setup().get();
        GridView tucaoGrid = tucao.findViewById(R.id.gv_tucaoadd);
        // With no pictures in the post, tapping cell 0 opens a chooser dialog; its item 0 leads to
        // AlbumActivity, as the next assertion checks.
        tucaoGrid.performItemClick(null, 0, 0);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((ListView) chooser.findViewById(R.id.dialog_listView)).performItemClick(null, 0, 0);
        IntentForResult toAlbum = shadowOf(tucao).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), toAlbum.intent.getComponent().getClassName());

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, toAlbum.intent).setup().get();
        GridView folders = album.findViewById(R.id.gv_album);
        assertEquals(2, folders.getAdapter().getCount());
        assertEquals("Camera", ((ImageBucket) folders.getAdapter().getItem(0)).bucketName);
        folders.performItemClick(null, 0, 0);
        IntentForResult toGrid = shadowOf(album).getNextStartedActivityForResult();

        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, toGrid.intent).setup().get();
        GridView pictures = grid.findViewById(R.id.gv_image_grid);
        assertEquals(2, pictures.getAdapter().getCount());
        // Positions 0 and 1 are the two Camera pictures, and right_text confirms the choice, so
        // drr lists a then c.
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 1);
        grid.findViewById(R.id.right_text).performClick();
        assertTrue(grid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        assertEquals(Arrays.asList(a, c), Bimp.drr);

        // The album finishes with RESULT_OK only after the grid's result reaches it; only then is
        // the post given its own result.
        shadowOf(album).receiveResult(toGrid.intent, Activity.RESULT_OK, null);
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());

        shadowOf(tucao).receiveResult(toAlbum.intent, Activity.RESULT_OK, null);
        // The post then loads both pictures and max reaches 2; its grid shows one cell more than
        // there are pictures, 2 + 1 = 3.
        assertEquals(2, Bimp.bmp.size());
        assertEquals(2, Bimp.max);
        assertEquals(3, tucaoGrid.getAdapter().getCount());
    }

    @Test
    public void aWebPageAskingForOnePictureGetsOnlyOne() throws Exception {
        String a = DevicePictures.add(dir, "a.png", "Camera");
        DevicePictures.add(dir, "b.png", "Camera");

        // The size extra of 1 caps the selection, so the second click is refused with the limit
        // toast and drr keeps only a.
        Intent intent = new Intent().putExtra("size", 1);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        ((GridView) album.findViewById(R.id.gv_album)).performItemClick(null, 0, 0);
        Intent toGrid = shadowOf(album).getNextStartedActivityForResult().intent;

        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, toGrid).setup().get();
        GridView pictures = grid.findViewById(R.id.gv_image_grid);
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 1);
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        grid.findViewById(R.id.right_text).performClick();

        assertEquals(Arrays.asList(a), Bimp.drr);
        // drr holds one entry, so this passes only when max is 0.
        assertEquals(a, Bimp.drr.get(Bimp.max));
    }
}
