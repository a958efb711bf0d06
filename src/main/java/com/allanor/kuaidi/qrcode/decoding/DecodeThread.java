/*
 * Decodes camera frames on a thread of its own that runs a Looper. The thread's handler takes
 * DECODE messages, crops each frame through CameraManager, runs zxing on it and posts a success or
 * failure reply to the activity handler. Callers must get the handler through getHandler, which
 * waits until run has created it. A QUIT message ends the loop so the thread can be joined.
 */
package com.allanor.kuaidi.qrcode.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.allanor.kuaidi.qrcode.camera.CameraManager;
import com.allanor.kuaidi.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames: each DECODE message (NV21 bytes, width, height) is read
 * with zxing and answered to the activity's handler with DECODE_SUCCEEDED (the Result, and the
 * barcode's picture under BARCODE_BITMAP) or DECODE_FAILED.
 */
final class DecodeThread extends Thread {

    static final int DECODE = 1;
    static final int QUIT = 2;
    static final String BARCODE_BITMAP = "barcode_bitmap";

    private final Handler activityHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Released once in run after the handler exists; until then getHandler blocks.
     */
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(Handler activityHandler, final ViewfinderView viewfinderView, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        this.activityHandler = activityHandler;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // A null or empty list adds no format hint, leaving zxing to try its default formats.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Possible points found while decoding go to the viewfinder; this callback runs on the
        // decode thread.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {

            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                viewfinderView.addPossibleResultPoint(point);
            }
        });
        reader.setHints(hints);
    }

    Handler getHandler() {
        try {
            // On interruption the flag is restored and the handler is returned anyway, so it may
            // still be null.
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        // The Looper must exist before the Handler is created, or the Handler constructor throws.
        Looper.prepare();
        handler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == QUIT) {
                    // Ending the loop lets run return, so a join on this thread can finish.
                    Looper.myLooper().quit();
                }
            }
        };
        // Counted down only after handler is assigned, so getHandler never returns the unset field
        // unless interrupted.
        handlerInitLatch.countDown();
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        // The source covers only the part of the frame under the framing rectangle, turned upright
        // on a portrait screen.
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        Result rawResult = null;
        try {
            rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // nothing found in this frame
        } finally {
            // Reset after every frame, found or not, so no reader state carries into the next
            // frame.
            reader.reset();
        }
        if (rawResult != null) {
            Message message = Message.obtain(activityHandler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            // renderThumbnail returns ARGB pixels row by row, so the stride equals the thumbnail
            // width.
            bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(), 0,
                    source.getThumbnailWidth(), source.getThumbnailWidth(), source.getThumbnailHeight(),
                    Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            // A failed frame is reported too, so the activity side can ask for the next one.
            Message.obtain(activityHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
