/*
 * Drives the scanner end to end. Each test opens CaptureActivity and feeds its camera preview
 * callback NV21 frames drawn from codes that zxing's Code128Writer or QRCodeWriter produced. It
 * polls through TestEnv.waitFor until the expected outcome appears, such as a started intent, a
 * result code, a toast or a change to the scanner's infos list. open must come before scan,
 * because scan reads the camera that CameraManager holds through a private field. setUp starts
 * TestEnv, and tearDown closes the camera driver and then stops TestEnv.
 */
package com.allanor.kuaidi.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.activity.CollectCourierAddActivity;
import com.allanor.kuaidi.activity.ExpressNoAddActivity;
import com.allanor.kuaidi.activity.FindExpressResultActivity;
import com.allanor.kuaidi.activity.FindExpressRuleActivity;
import com.allanor.kuaidi.activity.QrcodeBatchActivity;
import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.qrcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J28-J31, J35: the scanner is shown camera frames of codes that zxing's writers drew; the app's
 * CaptureActivityHandler and decode thread read them.
 */
@RunWith(KuaidiTestRunner.class)
public class ScanJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestEnv.start();
        // silent: loading the beep closes a ParcelFileDescriptor, which Robolectric cannot do on Java 17
        // without --add-opens java.base/java.io; the scan still vibrates
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    @After
    public void tearDown() {
        CameraManager.get().closeDriver();
        TestEnv.stop();
    }

    /** J28 */
    @Test
    public void aBarcodeScannedFromTheMainScreenFillsTheNumberInput() throws Exception {
        SlidingMenuActivity main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
        TestEnv.settle(300);
        main.findViewById(R.id.ll_findexpress_qrcode).performClick();
        CaptureActivity scanner = open(shadowOf(main).getNextStartedActivity());

        // Tapping the flash icon switches the label to 关闭闪光灯 (turn off flash) and sets the
        // camera's flash mode to torch.
        scanner.findViewById(R.id.iv_qrcode).performClick();
        assertEquals("关闭闪光灯", ((TextView) scanner.findViewById(R.id.tv_qrcode)).getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());

        // The printed barcode carries dashes, but the rule page receives 368000000001 without
        // them. A successful scan also vibrates for 200 ms.
        scan(scanner, barcode("3680-0000-0001"), scanner::isFinishing);
        assertEquals(200L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(FindExpressRuleActivity.class.getName(), next.getComponent().getClassName());
        FindExpressRuleActivity rule = Robolectric.buildActivity(FindExpressRuleActivity.class, next).setup().get();
        assertEquals("368000000001",
                ((EditText) rule.findViewById(R.id.et_findexpressrule_order_number)).getText().toString());
    }

    /** J29, J30 */
    @Test
    public void theTwoQrFormsOpenTheResultPageAndTheCourierForm() throws Exception {
        CaptureActivity scanner = open(new Intent(app, CaptureActivity.class));
        // A QR link whose query is brand_number is split at the underscore: sto becomes express_no
        // and 368000000001 becomes order_number.
        scan(scanner, qr("http://qr.example/a?sto_368000000001"), scanner::isFinishing);
        Intent result = shadowOf(scanner).getNextStartedActivity();
        assertEquals(FindExpressResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("sto", result.getStringExtra("express_no"));
        assertEquals("368000000001", result.getStringExtra("order_number"));

        scanner = open(new Intent(app, CaptureActivity.class));
        // A query of bare digits opens the courier form instead, with those digits in its phone
        // field.
        scan(scanner, qr("http://qr.example/b?13761000001"), scanner::isFinishing);
        Intent add = shadowOf(scanner).getNextStartedActivity();
        assertEquals(CollectCourierAddActivity.class.getName(), add.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(CollectCourierAddActivity.class, add).setup().get();
        assertEquals("13761000001", ((EditText) form.findViewById(R.id.et_collectcourier_call)).getText().toString());
    }

    /** J31 */
    @Test
    public void batchScanningCollectsNumbersWithTheirGuessedBrands() throws Exception {
        CaptureActivity scanner = open(new Intent(app, CaptureActivity.class));
        // Submitting an empty batch only shows a toast. The batch icon then makes later scans
        // collect into infos instead of finishing the scanner.
        scanner.findViewById(R.id.qrcode_submit).performClick();
        assertTrue(ShadowToast.showedToast("您还未扫描单号呢."));
        scanner.findViewById(R.id.iv_qrcode_batch).performClick();

        // The brand is set after the number arrives, so the wait also requires getExpressCode. For
        // 368000000002 the expected brand is sto, 申通快递.
        scan(scanner, barcode("3680-0000-0002"), () -> !scanner.infos.isEmpty() && scanner.infos.get(0).getExpressCode() != null);
        assertEquals("368000000002", scanner.infos.get(0).getExpressNo());
        assertEquals("sto", scanner.infos.get(0).getExpressCode());
        assertEquals("申通快递", scanner.infos.get(0).getExpressName());
        // The same number without dashes counts as a repeat and only shows the 重复单号 toast.
        scan(scanner, barcode("368000000002"), () -> ShadowToast.showedToast("重复单号"));

        scanner.findViewById(R.id.iv_qrcode_write).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Typed entries go through checks of their own: 12345678 is rejected as malformed and
        // 368000000002 as a repeat. D1000000001 is added and later gets brand yt.
        type(dialog, "12345678");
        assertTrue(ShadowToast.showedToast("请输入正确的运单号"));
        type(dialog, "368000000002");
        assertTrue(ShadowToast.showedToast("运单号重复"));
        type(dialog, "D1000000001");
        TestEnv.waitFor("the typed number's brand", () -> scanner.infos.size() == 2 && scanner.infos.get(1).getExpressCode() != null);
        assertEquals("yt", scanner.infos.get(1).getExpressCode());
        assertEquals(Arrays.asList("368000000002", "D1000000001"), numbers(scanner));

        ListView list = (ListView) scanner.findViewById(R.id.qrcode_listview);
        // Row 0's view from the list adapter carries the delete button; clicking it removes the
        // first number from both the list and infos.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_qrcode_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Arrays.asList("D1000000001"), numbers(scanner));

        // i runs from 1 to 19, so 19 typed numbers such as 900000000001 join the one left,
        // reaching the limit of 20.
        for (int i = 1; i < 20; i++) {
            scanner.findViewById(R.id.iv_qrcode_write).performClick();
            type(dialog, String.format("9000%08d", i));
        }
        assertEquals(20, list.getAdapter().getCount());
        // At 20 entries a scan only shows the limit toast and infos stays at 20. The write icon
        // then adds exactly one toast and leaves no dialog showing.
        scan(scanner, barcode("368000000003"), () -> ShadowToast.showedToast("批量扫描单次最多支持20条"));
        assertEquals(20, scanner.infos.size());
        int toasts = ShadowToast.shownToastCount();
        scanner.findViewById(R.id.iv_qrcode_write).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("批量扫描单次最多支持20条", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        scanner.findViewById(R.id.qrcode_submit).performClick();
        Intent batch = shadowOf(scanner).getNextStartedActivity();
        assertEquals(QrcodeBatchActivity.class.getName(), batch.getComponent().getClassName());
        assertEquals(20, ((List<?>) batch.getSerializableExtra("data")).size());
    }

    /** J35 */
    @Test
    public void theScanIconOfTheAddNumberScreenFillsItsInput() throws Exception {
        ExpressNoAddActivity add = Robolectric.buildActivity(ExpressNoAddActivity.class,
                new Intent(app, ExpressNoAddActivity.class).putExtra("order_number", "OD201603050001")).setup().get();
        add.findViewById(R.id.act_expressNo_qrcode).performClick();
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        // The add screen requests the scan with code 1, and the scanner it opens hides
        // act_qrcode_layout.
        assertEquals(1, request.requestCode);
        CaptureActivity scanner = open(request.intent);
        assertEquals(View.GONE, scanner.findViewById(R.id.act_qrcode_layout).getVisibility());

        scan(scanner, barcode("368000000001"), scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner's own result code and intent are passed back, so the add screen's result
        // handling fills its number input.
        shadowOf(add).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("368000000001", ((EditText) add.findViewById(R.id.act_add_expressNo)).getText().toString());
    }

    private static List<String> numbers(CaptureActivity scanner) {
        List<String> numbers = new java.util.ArrayList<String>();
        for (ExpressInfo e : scanner.infos) {
            numbers.add(e.getExpressNo());
        }
        return numbers;
    }

    /** Types text into the manual input dialog and taps 添加. */
    private static void type(View dialog, String text) {
        ((EditText) dialog.findViewById(R.id.myDialog_edit)).setText(text);
        // Waits 50 ms after tapping, so toasts and infos have updated before the caller checks
        // them.
        dialog.findViewById(R.id.myDialog_negativeButton).performClick();
        TestEnv.settle(50);
    }

    /** Opens the scanner as the system does, up to the preview surface being there. */
    private static CaptureActivity open(Intent intent) {
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
        // The preview holder's surfaceCreated is invoked directly after setup; scan and camera()
        // then use the camera CameraManager holds.
        scanner.surfaceCreated(preview.getHolder());
        return scanner;
    }

    private static Camera camera() throws Exception {
        // Reflection reaches CameraManager's private camera field, giving the tests its parameters
        // and, through the shadow, its preview callback.
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(CameraManager.get());
    }

    /** Holds the code before the camera (frame after frame, as a preview runs) until done. */
    private static void scan(CaptureActivity scanner, BitMatrix code, BooleanSupplier done) throws Exception {
        Camera camera = camera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is sized from the camera's preview size and built once; the same bytes are
        // then fed on every poll.
        byte[] frame = frame(code, size.width, size.height);
        TestEnv.waitFor("the scan", () -> {
            // Each poll delivers one more frame before checking done, so a frame the decoder skips
            // is simply followed by another, as in a live preview.
            shadowOf(camera).invokePreviewCallback(frame);
            return done.getAsBoolean();
        });
    }

    private static BitMatrix barcode(String text) {
        // A width of 0 asks for the writer's narrowest rendering, and 80 is the bar height in
        // pixels.
        return new Code128Writer().encode(text, BarcodeFormat.CODE_128, 0, 80);
    }

    private static BitMatrix qr(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 150, 150);
    }

    /**
     * A landscape NV21 preview frame (Y plane, then V/U) of a portrait screen: the code, black on
     * white, lies turned a quarter so that it stands upright once the scanner turns the frame.
     */
    private static byte[] frame(BitMatrix code, int width, int height) {
        // NV21 holds width*height luma bytes plus half as many again for the V/U plane; for
        // example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 0xFF);
        // Luma is white everywhere, and chroma is 0x80, the neutral value, so only the dark
        // modules give contrast.
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        // The code's width runs along the frame's height and its height along the frame's width,
        // so each is centred on the other axis. This needs the code's width to be at most height
        // and its height at most width.
        int left = (height - code.getWidth()) / 2;
        int top = (width - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Module (x, y) goes to row height-1-left-x and column top+y, a quarter turn.
                    // For example, width 640, height 480 and a 200 by 80 code give left 140 and
                    // top 280, so (0, 0) lands at row 339, column 280.
                    frame[(height - 1 - left - x) * width + top + y] = 0;
                }
            }
        }
        return frame;
    }
}
