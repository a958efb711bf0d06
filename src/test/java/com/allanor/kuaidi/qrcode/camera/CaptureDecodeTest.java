/*
 * Drives CaptureActivity end to end under Robolectric. Once the surface is created the camera
 * previews, and a made-up NV21 frame holding a QR code is fed through the shadow camera's preview
 * callback. The test then polls the main looper until the activity finishes with the decoded text
 * as its result. The frame builder encodes the text with ZXing and paints it black onto a white
 * luminance plane, centred in the preview size the camera reports once preview has started.
 */
package com.allanor.kuaidi.qrcode.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.qrcode.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(KuaidiTestRunner.class)
public class CaptureDecodeTest {

    @Test
    public void aQrCodeInThePreviewFrameReachesHandleDecode() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // silent mode skips the beep, which Robolectric's MediaPlayer cannot load
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(app, CaptureActivity.class).putExtra("type", "add")).setup();
        CaptureActivity activity = controller.get();
        SurfaceView surfaceView = (SurfaceView) activity.findViewById(R.id.preview_view);
        // Calls surfaceCreated by hand so the camera opens and preview starts; the assertion below
        // checks that preview runs before any frame is pushed.
        activity.surfaceCreated(surfaceView.getHolder());

        ShadowCamera camera = shadowOf(CameraManager.get().camera);
        assertTrue(camera.isPreviewing());
        Camera.Size size = CameraManager.get().camera.getParameters().getPreviewSize();
        // The frame has to match the camera's own preview size, because it is read as width by
        // height NV21 bytes.
        camera.invokePreviewCallback(nv21WithQrCode("SF1234567890", size.width, size.height));

        // Sleeping lets work on other threads progress, and idling delivers whatever it posted to
        // the main looper. 500 passes of 10 ms bound the wait at about five seconds, after which
        // the result asserts decide.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("SF1234567890", shadowOf(activity).getResultIntent().getStringExtra("expressNo"));
        controller.pause().stop().destroy();
    }

    /** A camera frame (NV21: Y plane, then interleaved V/U) showing the code black on white in the middle. */
    private static byte[] nv21WithQrCode(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 150, 150);
        // NV21 holds one luminance byte per pixel, then half as many chroma bytes: for 640 by 480
        // that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 0xFF);
        // Chroma bytes of 0x80 carry no colour, so the picture is just the luminance plane.
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        // With a 150-pixel matrix in a 640 by 480 preview, the code's top-left corner lands at
        // (245, 165).
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Set bits become luminance 0, black; every other pixel keeps the 0xFF white
                    // background.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
