/*
 * Hosts the React Native screen named "kernel" and bridges native events into it. Push launch data
 * read from the start intent is handed to the delegate before the React host starts, while later
 * push intents arriving in onNewIntent are sent to JavaScript as "onPushServiceEvent" events. The
 * static shared reference lets other classes reach the live activity through emitEvent. Resume and
 * pause also forward delayed lifecycle notifications to JavaScript through LifeCycleEmitter.
 */
package com.allanor.kuaidi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.igexin.sdk.PushManager;
import com.allanor.kuaidi.react.eventEmitter.LifeCycleEmitter;
import com.allanor.kuaidi.react.host.CoreReactActivityDelegate;
import com.allanor.kuaidi.service.MyPushIntentService;
import com.allanor.kuaidi.service.MyPushService;
import com.allanor.kuaidi.utils.PermissionUtills;
import com.umeng.analytics.MobclickAgent;

import org.devio.rn.splashscreen.SplashScreen;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ReactActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so emitEvent silently drops events outside that
     * window.
     */
    public static MainActivity shared;
    /**
     * Created on the main thread, so the delayed lifecycle runnables below run on the main thread.
     */
    private Handler mHandler = new Handler();
    private CoreReactActivityDelegate mDelegate;

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // ReactActivity calls this from its constructor, so mDelegate is already set when onCreate
        // uses it.
        mDelegate = new CoreReactActivityDelegate(
                this,
                "kernel"
        );
        return mDelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashScreen.show(this, false);//  <-- display the dialog
        JSONObject launchOptions = getLaunchOptionsFromIntent(getIntent());
        // Must come before super.onCreate, which hands control to the delegate that starts the
        // React app.
        mDelegate.setLaunchOptions(launchOptions);
        super.onCreate(savedInstanceState);
        shared = this;
        // 沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent flag is only applied when this system resource exists, and only on
            // API 19 and later.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                //透明状态栏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        startPushService();

        // The request code 1119 comes back in onRequestPermissionsResult, which records every
        // result without checking the code.
        PermissionUtills.getInstance().checkPermissionAll(this, 1119);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //选择拒绝时记住该权限到总的拒绝的权限里
        PermissionUtills.saveRefuseIn48Hour(this, permissions, grantResults);
    }


    /**
     * Returns null for a null intent or one without the isPushMessage flag. Otherwise it returns
     * {"action":"pushMessage","pushMessage":<extra>}, and the pushMessage key is left out when
     * that extra is absent.
     */
    private JSONObject getLaunchOptionsFromIntent(Intent intent) {
        JSONObject options = null;
        if ( intent == null ){
            return options;
        }
        boolean isPushMsg = intent.getBooleanExtra("isPushMessage", false);
        if ( isPushMsg ){
            options = new JSONObject();
            try {
                options.put("action", "pushMessage");
                String pushMessage = intent.getStringExtra("pushMessage");
                options.put("pushMessage", pushMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return options;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        JSONObject options = getLaunchOptionsFromIntent(intent);
        if ( options != null ){
            try {
                // getString throws when the pushMessage extra was absent, so such an intent is
                // only logged and no event is emitted.
                String msg = options.getString("pushMessage");
                emitEvent("onPushServiceEvent", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 推送
    private void startPushService(){
        PushManager.getInstance().initialize(getApplicationContext(), MyPushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), MyPushIntentService.class);
    }


    public static void emitEvent(String eventName, Object params){
        if(shared != null) {
            shared.sendEvent(eventName, params);
        }
    }

    private void sendEvent(final String eventName, final Object params) {

        // The emitter is looked up on the calling thread, but emit runs later on the UI thread.
        final DeviceEventManagerModule.RCTDeviceEventEmitter target = getReactInstanceManager().getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(target != null){
                        target.emit(eventName, params);
                    }
                }catch (Exception e){
                    Log.d("DeviceEventERROR",e.getMessage());
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The notification is posted 700 ms later and never cancelled, so a quick pause and resume
        // delivers both notifications in the order they were posted.
        componentWillComeBackFromNative();
    }

    private void componentWillComeBackFromNative(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LifeCycleEmitter.componentWillComeBackFromNative();
            }
        }, 700);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        componentWillGoToNative();
    }

    private void componentWillGoToNative(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LifeCycleEmitter.componentWillGoToNative();
            }
        }, 700);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.shared = null;
    }

}
