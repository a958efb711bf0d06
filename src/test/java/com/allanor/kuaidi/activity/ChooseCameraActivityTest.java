/*
 * Checks the photo-source chooser. The complaint screen starts it for a result; its album button
 * finishes with RESULT_OK and type "photo", and the complaint screen answers by starting a
 * GET_CONTENT picker for images. The camera button returns type "camera", and cancel finishes with
 * RESULT_CANCELED.
 */
package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(KuaidiTestRunner.class)
public class ChooseCameraActivityTest {

    @Test
    public void albumChoiceMakesTheComplaintOpenTheGallery() {
        // the extras FindExpressMoreServeActivity.oncomplain puts
        Intent open = new Intent()
                .putExtra("express", "sto")
                .putExtra("order_number", "3300123456789")
                .putExtra("collect_home_shop_id", "12")
                .putExtra("deliver_home_shop_id", "0")
                .putExtra("collect_shop_name", "上海浦东网点")
                .putExtra("deliver_shop_name", "");
        // Built with the extras the complaint screen reads at start, so its setup completes before
        // camera is called.
        FindExpressComplainActivity complain =
                Robolectric.buildActivity(FindExpressComplainActivity.class, open).setup().get();
        // camera is called directly with a null view instead of clicking a button.
        complain.camera(null);
        IntentForResult toChooser = shadowOf(complain).getNextStartedActivityForResult();
        // Request code 1 is what the complaint screen started the chooser with, and the chooser's
        // answer is handed back under its request intent.
        assertEquals(1, toChooser.requestCode);

        ChooseCameraActivity chooser =
                Robolectric.buildActivity(ChooseCameraActivity.class, toChooser.intent).setup().get();
        chooser.findViewById(R.id.btn_choose_photo).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals("photo", result.getStringExtra("type"));

        // Feeding the chooser's own result intent back to the complaint screen makes it start the
        // image picker checked below.
        shadowOf(complain).receiveResult(toChooser.intent, Activity.RESULT_OK, result);
        Intent gallery = shadowOf(complain).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
    }

    @Test
    public void cameraChoiceReturnsTypeCamera() {
        // Built without an intent, since the camera and cancel buttons are checked without any
        // extras.
        ChooseCameraActivity chooser = Robolectric.buildActivity(ChooseCameraActivity.class).setup().get();
        chooser.findViewById(R.id.btn_choose_camera).performClick();
        assertEquals("camera", shadowOf(chooser).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void cancelReturnsNothing() {
        ChooseCameraActivity chooser = Robolectric.buildActivity(ChooseCameraActivity.class).setup().get();
        chooser.findViewById(R.id.btn_choose_cancel).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }
}
