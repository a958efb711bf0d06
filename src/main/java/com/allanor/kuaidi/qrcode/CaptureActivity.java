/*
 * Camera scanner for waybill barcodes and QR codes. The camera opens once the preview surface
 * exists, either in surfaceCreated or directly in onResume. A CaptureActivityHandler then decodes
 * frames and calls handleDecode. With type "add" the result goes back to the caller; the two
 * recognised URL forms open the query screen or the courier screen. Any other result is treated as
 * a waybill number. In batch mode it is deduplicated into list and infos (at most 20), a carrier
 * lookup is sent to DataMgr with replies arriving on handler2, and scanning restarts after one
 * second. Outside batch mode the number goes to rule recognition. Manual entry feeds the same
 * batch lists.
 */
package com.allanor.kuaidi.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.CollectCourierAddActivity;
import com.allanor.kuaidi.activity.FindExpressResultActivity;
import com.allanor.kuaidi.activity.FindExpressRuleActivity;
import com.allanor.kuaidi.activity.QrcodeBatchActivity;
import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.adapter.QrcodeAdapter;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.qrcode.camera.CameraManager;
import com.allanor.kuaidi.qrcode.decoding.CaptureActivityHandler;
import com.allanor.kuaidi.qrcode.decoding.InactivityTimer;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyDialog;
import com.allanor.kuaidi.view.ViewfinderView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity opens the camera and does the actual scanning on a background thread. It draws a
 * viewfinder to help the user place the barcode correctly.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Decode handler. It is created by initCamera and set back to null in onPause, and restart
     * messages on handler2 are ignored while it is null.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Tracks whether the preview surface exists, so onResume knows whether to open the camera now
     * or wait for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Both are set to null in every onResume and are never assigned elsewhere, so
     * CaptureActivityHandler always receives null for them.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private TextView tv, tv_batch, tv_write;
    private ImageView iv, iv_batch, iv_write;
    /**
     * flag is true while the torch is off, so the next tap turns it on. is_batch decides whether a
     * decoded number is collected into the list or sent straight to rule recognition.
     */
    private boolean flag = false, is_batch = false;
    /**
     * Numbers shown in the list view, in the order they were added. The adapter is built over this
     * list, so every change needs notifyDataSetChanged.
     */
    private List<String> list = new ArrayList<String>();
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    private ListView listview;
    private QrcodeAdapter adapter;
    private SharedHelper sh;
    private Resources res;
    private int text_color1, text_color2;
    /**
     * Holds one ExpressInfo per number in list. handler2 later fills in each entry's carrier code
     * and name, and submit sends this list to QrcodeBatchActivity.
     */
    public List<ExpressInfo> infos = new ArrayList<ExpressInfo>();
    /**
     * Intent extra; "add" means the caller only wants the scanned number back through setResult.
     */
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 初始化 CameraManager
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView)findViewById(R.id.viewfinder_view);
        tv = (TextView)findViewById(R.id.tv_qrcode);
        tv_batch = (TextView)findViewById(R.id.tv_qrcode_batch);
        tv_write = (TextView)findViewById(R.id.tv_qrcode_write);
        iv = (ImageView)findViewById(R.id.iv_qrcode);
        iv_batch = (ImageView)findViewById(R.id.iv_qrcode_batch);
        iv_write = (ImageView)findViewById(R.id.iv_qrcode_write);
        iv.setOnClickListener(clickListener);
        iv_batch.setOnClickListener(clickListener);
        iv_write.setOnClickListener(clickListener);
        // The camera is not opened here; onResume and surfaceCreated handle it.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        findViewById(R.id.qrcode_back).setOnClickListener(clickListener);
        findViewById(R.id.qrcode_submit).setOnClickListener(clickListener);
        listview = (ListView)findViewById(R.id.qrcode_listview);
        adapter = new QrcodeAdapter(this, list);
        listview.setAdapter(adapter);
        res = getResources();
        text_color1 = res.getColor(R.color.text3);
        text_color2 = res.getColor(R.color.text4);
        sh = SharedHelper.getInstance();
        type = getIntent().getStringExtra("type");
        if ("add".equals(type)) {// 添加常用时引用的扫描页，隐藏操作栏
            findViewById(R.id.act_qrcode_layout).setVisibility(View.GONE);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.iv_qrcode:// 手电筒
                    // flag true means the light is off: turn it on and show the hover icon with
                    // the "close" text. Otherwise do the reverse.
                    if(flag) {
                        CameraManager.get().openLight();
                        flag = false;
                        iv.setImageResource(R.mipmap.icon_light_hover);
                        tv.setText("关闭闪光灯");
                        tv.setTextColor(text_color2);
                    } else {
                        CameraManager.get().offLight();
                        flag = true;
                        iv.setImageResource(R.mipmap.icon_light);
                        tv.setText("打开闪光灯");
                        tv.setTextColor(text_color1);
                    }
                    break;
                case R.id.iv_qrcode_write:// 手动输入
                    // Manual entry counts toward the same 20-number cap as scanning.
                    if(list != null && list.size() >= 20) {
                        Utility.showToast(CaptureActivity.this, "批量扫描单次最多支持20条");
                        return;
                    }
                    // 手动输入扫描框
                    if(dialog == null) {
                        // The dialog is built once and reused. Its listeners read is_batch and
                        // list when clicked, so they follow the current mode.
                        dialog = new MyDialog(CaptureActivity.this);
                        dialog.setTitleText("手动输入");
                        dialog.setHint("请输入运单号");
                        dialog.setDigits();
                        dialog.setLeftButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setRightButton("添加", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String text = dialog.getEditText();
                                // A number is accepted only if its trimmed length is over 8:
                                // "123456789" passes, "12345678" is rejected. The untrimmed text
                                // is what gets stored and compared.
                                if(!Utility.isBlank(text) && text.trim().length() > 8) {
                                    if(is_batch) {
                                        boolean isExist = false;// true存在 false 不存在
                                        // Compares exact strings against the collected numbers. A
                                        // duplicate only shows a toast, and the dialog stays open.
                                        for(String str : list) {
                                            if(str.equals(text)) {
                                                isExist = true;
                                                break;
                                            }
                                        }
                                        if(!isExist) {
                                            list.add(text);
                                            listview.setVisibility(View.VISIBLE);
                                            adapter.notifyDataSetChanged();
                                            listview.setSelection(listview.getBottom());
                                            if(!is_batch) {
                                                is_batch = true;
                                                iv_batch.setImageDrawable(res.getDrawable(R.mipmap.qrcode_batch_hover));
                                                tv_batch.setTextColor(text_color2);
                                                tv_batch.setText("关闭批量扫描");
                                            }
                                            ExpressInfo e = new ExpressInfo();
                                            e.setExpressNo(text);
                                            infos.add(e);
                                            // Starts the carrier lookup; handler2 later updates
                                            // the matching ExpressInfo by number.
                                            matchingExpressNo(text);
                                            dialog.dismiss();
                                        } else {// 提示重复
                                            Utility.showToast(CaptureActivity.this, "运单号重复");
                                        }
                                    } else {// 跳转规则识别
                                        // Outside batch mode the number is handed over through
                                        // SharedHelper rather than the intent, and the scanner
                                        // closes.
                                        SharedHelper.getInstance().setDecodestr(text);
                                        Intent intent = new Intent();
                                        intent.setClass(CaptureActivity.this, FindExpressRuleActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    Utility.showToast(CaptureActivity.this, "请输入正确的运单号");
                                }
                            }
                        });
                    }
                    dialog.show();
                    break;
                case R.id.iv_qrcode_batch:// 批量扫描
                    String str = tv_batch.getText() + "";
                    if(is_batch) {
                        is_batch = false;
                        iv_batch.setImageResource(R.mipmap.qrcode_batch);
                        tv_batch.setText("打开批量扫描");
                        tv_batch.setTextColor(text_color1);
                        // Turning batch mode off discards everything collected, both the visible
                        // list and infos.
                        infos.clear();
                        list.clear();
                        adapter.notifyDataSetChanged();
                        listview.setVisibility(View.GONE);
                    } else {
                        is_batch = true;
                        iv_batch.setImageResource(R.mipmap.qrcode_batch_hover);
                        tv_batch.setText("关闭批量扫描");
                        tv_batch.setTextColor(text_color2);
                    }
                    break;
                case R.id.qrcode_back:// 取消退出
                    CaptureActivity.this.finish();
                    break;
                case R.id.qrcode_submit:// 提交批量数据并跳转
                    // Only infos is sent, as a Serializable list. Entries whose lookup has not
                    // returned yet still lack carrier code and name.
                    if(infos.size() > 0) {
                        Intent intent = new Intent(CaptureActivity.this, QrcodeBatchActivity.class);
                        intent.putExtra("data", (Serializable)infos);
                        CaptureActivity.this.startActivity(intent);
                        CaptureActivity.this.finish();
                    } else {
                        Utility.showToast(CaptureActivity.this, "您还未扫描单号呢.");
                    }
                    break;
            }
        }
    };

    /** 删除单号项 **/
    public void deleteExpressInfo(String expressNo) {
        // Removes the first ExpressInfo whose number matches; list is not changed here. If nothing
        // matches, e stays null and remove(null) leaves infos as it is.
        if(infos == null || infos.size() == 0) {
            return;
        }
        ExpressInfo e = null;
        for(ExpressInfo info : infos) {
            if(info.getExpressNo().equals(expressNo)) {
                e = info;
                break;
            }
        }
        infos.remove(e);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if(hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore surfaceCreated()
            // won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // Push-buffer type is required for camera preview on old Android versions; newer ones
            // ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        // The beep plays only in normal ringer mode; silent and vibrate modes turn it off. The
        // player itself is created at most once and released in onDestroy.
        playBeep = true;
        AudioManager audioService = (AudioManager)getSystemService(AUDIO_SERVICE);
        if(audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
        // onPause turned the light off, so the control resets to its "open" state.
        flag = true;
        iv.setImageResource(R.mipmap.icon_light);
        tv.setText("打开闪光灯");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Decoding stops before the camera is released. Setting handler to null makes handler2
        // ignore restart messages and lets initCamera build a fresh handler later.
        if(handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().offLight();
    }

    @Override
    protected void onStop() {
        // Releasing the camera here frees it while the screen is hidden; onResume opens it again.
        CameraManager.get().closeDriver();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        CameraManager.get().closeDriver();
        inactivityTimer.shutdown();
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void initCamera(SurfaceHolder surfaceHolder) {
        // If opening fails, no decode handler is created and nothing is decoded until a later
        // initCamera call succeeds.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is kept, so repeated calls from useContinuous only call openDriver
        // again.
        if(handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated callback from opening the camera twice.
        if(!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume will then wait for surfaceCreated before opening the camera.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Handler scan result
     * 
     * @param rawResult
     * @param barcode
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {

        // Every decode resets the inactivity timer and beeps or vibrates before the result is
        // routed.
        String result = rawResult.getText().toString();
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        if("add".equals(type)) {// 填单页面入口
            Intent data = new Intent();
            data.putExtra("expressNo", result);// 物流单号
            setResult(RESULT_OK, data);
            finish();
        } else if(result.indexOf("http://qr.example/a?") != -1 && result.indexOf("_") != -1) {// 单号_订单号
            // get data
            Intent intent = new Intent();
            // The number is the text between "/a?" and the first underscore, and the order number
            // is everything after that underscore. For example, text ending "a?123456789_42" gives
            // "123456789" and "42".
            intent.putExtra("express_no", result.substring(result.indexOf("/a?") + 3, result.indexOf("_")));
            intent.putExtra("order_number", result.substring(result.indexOf("_") + 1));
            intent.setClass(this, FindExpressResultActivity.class);
            // jump page
            startActivity(intent);
            finish();
        } else if(result.indexOf("http://qr.example/b?") != -1) {// 添加快递员
            // get data
            Intent intent = new Intent();
            // Everything after "/b?" is passed under "call" to the courier-add screen.
            intent.putExtra("call", result.substring(result.indexOf("/b?") + 3));
            intent.setClass(this, CollectCourierAddActivity.class);
            // jump page
            startActivity(intent);
            finish();
        } else {// 正常的条码
            // 去掉分隔符
            result = result.replaceAll("-", "");
            // After the three replacements, "1234-5678,90" becomes "1234567890", so the duplicate
            // check compares numbers without separators.
            result = result.replaceAll(",", "");
            result = result.replaceAll("_", "");
            if(is_batch) {
                // Once list holds 20 numbers, new scans are refused with a toast, but scanning
                // restarts immediately.
                if(list == null || list.size() < 20) {// 最多为20条
                    boolean isExist = false;// true存在 false 不存在
                    for(int i = 0; i < list.size(); i++) {
                        if(list.get(i).equals(result)) {
                            isExist = true;// 包含重复
                            break;
                        }
                    }
                    // A new number gets an ExpressInfo with the current user id and a carrier
                    // lookup. A duplicate only shows a toast. In both cases the list view is
                    // refreshed.
                    if(!isExist) {
                        list.add(result);
                        ExpressInfo e = new ExpressInfo();
                        e.setUserId(sh.getUserId());
                        e.setExpressNo(result);
                        infos.add(e);
                        matchingExpressNo(result);
                    } else {
                        Utility.showToast(this, "重复单号");
                    }
                    if(list.size() > 0) {// 显示快递列表
                        listview.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        listview.setSelection(listview.getBottom());
                    }
                    // Decoding restarts after a one-second delay so the same code is not read
                    // again at once. The timer thread only posts message 2 to handler2, and
                    // useContinuous then runs on the main thread. The timer cancels itself after
                    // firing.
                    Timer t = new Timer();
                    t.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            handler2.sendEmptyMessage(2);// 延时后继续扫描
                            t.cancel();
                        }
                    }, 1000);
                } else {
                    Utility.showToast(CaptureActivity.this, "批量扫描单次最多支持20条");
                    handler2.sendEmptyMessage(2);// 继续扫描
                }
            } else {
                SharedHelper.getInstance().setDecodestr(result);
                Intent intent = new Intent();
                intent.setClass(this, FindExpressRuleActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    private void initBeepSound() {
        // Built at most once while beeps are enabled. On an IOException mediaPlayer stays null, so
        // playBeepSoundAndVibrate skips the sound.
        if(playBeep && mediaPlayer == null) {
            // The volume on STREAM_SYSTEM is not adjustable, and users found it
            // too loud,
            // so we now play on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                // Plays at 10% volume on the music stream.
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if(playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        // vibrate is set true in every onResume, so each decode vibrates for 200 ms.
        if(vibrate) {
            Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding after each play lets the same prepared player start again on the next
            // decode.
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            // If the main activity is not running, Back opens SlidingMenuActivity and closes the
            // scanner instead of using the default handling.
            if(!AllInterface.isRunningMainActivity(CaptureActivity.this)) {
                startActivity(new Intent(CaptureActivity.this, SlidingMenuActivity.class));
                finish();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /** 连续扫码 **/
    protected void useContinuous() {
        // Called through handler2 after a batch scan. It calls initCamera again and, if a decode
        // handler exists, restarts preview and decoding for the next code.
        SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        initCamera(surfaceHolder);
        if(handler != null) {
            handler.restartPreviewAndDecode();
        }
    }

    Handler handler2 = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Message 20000 carries JSON text: data.num is the waybill number and data.brand
                // maps carrier codes to names.
                if(msg.what == 20000) {// 批量这里只有物流公司名字
                    if(msg.obj != null && !Utility.isBlank(msg.obj + "")) {
                        JSONObject jsonObject = new JSONObject(msg.obj + "");
                        JSONObject jo2 = jsonObject.getJSONObject("data");
                        String expressNo = jo2.optString("num");
                        JSONObject jo3 = jo2.getJSONObject("brand");
                        Iterator<?> keys = jo3.keys();
                        List<ExpressInfo> info = new ArrayList<ExpressInfo>();
                        while(keys.hasNext()) {
                            String expressCode = (String)keys.next();
                            String expressName = jo3.optString(expressCode);
                            ExpressInfo e = new ExpressInfo();
                            e.setExpressCode(expressCode);
                            e.setExpressNo(expressNo);
                            e.setExpressName(expressName);
                            info.add(e);
                        }
                        // Only the first brand entry, in the order the key iterator gives, is
                        // used. Only the first ExpressInfo with the same number is updated.
                        if(info.size() > 0) {
                            ExpressInfo expressInfo2 = info.get(0);
                            for(ExpressInfo expressInfo : infos) {
                                if(expressInfo2.getExpressNo().equals(expressInfo.getExpressNo())) {// 只更新单号相同的项
                                    expressInfo.setExpressCode(expressInfo2.getExpressCode());
                                    expressInfo.setExpressName(expressInfo2.getExpressName());
                                    break;
                                }
                            }
                        }
                    }
                } else if(msg.what == 2 && handler != null) {// 继续扫描
                    // Restart request sent by the batch timer or the cap branch; it is dropped
                    // while handler is null, that is, after onPause.
                    useContinuous();
                }
            } catch(JSONException e) {
                // Malformed JSON is only logged, and the entry keeps no carrier.
                e.printStackTrace();
            }
        }
    };
    /**
     * Manual-entry dialog, created on the first tap of the write button and reused after that.
     */
    private MyDialog dialog;

    /** 合成查询快递单号对应的物流公司 **/
    private void matchingExpressNo(String expressNo) {
        // Numbers shorter than 8 characters are not looked up and simply get no carrier. handler2
        // is passed as the target for the reply.
        if(Utility.isBlank(expressNo) || expressNo.length() < 8) {
            return;
        }
        DataMgr.getInstance(this).expressSynthesis(
            expressNo, handler2);
    }
}
