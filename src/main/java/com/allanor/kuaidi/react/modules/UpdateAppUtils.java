/*
 * Exposes to React Native a download-and-install call that shows its progress in a notification.
 * downloadWithInstall reads the url and checksum, posts the notification, then subscribes to the
 * download stream from DownLoadManger. Each progress value refreshes the notification, and an
 * error or completion settles the promise and removes the notification. The notification manager,
 * builder and url sit in fields shared by the three helpers, and url.hashCode() is the
 * notification id. Every post, refresh and cancel for one download therefore addresses the same
 * entry, and a second call overwrites these fields.
 */
package com.allanor.kuaidi.react.modules;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.blankj.utilcode.util.LogUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.utils.update.DownLoadManger;

import rx.functions.Action0;
import rx.functions.Action1;

public class UpdateAppUtils extends ReactContextBaseJavaModule {
    public static final String ModuleName = "UpdateAppUtils";

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder builder;
    private Notification mNotification;

    private ReactContext reactContext;
    /**
     * Set by each download call; its hash is the notification id that refresh and cancel use.
     */
    private String url;
    private String apkMD5;


    @Override
    public String getName() {
        return ModuleName;
    }


    public UpdateAppUtils(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void downloadWithInstall(ReadableMap options, final Promise promise) {
        // Both keys are read before anything is shown, and the checksum goes to DownLoadManger
        // along with the url.
        apkMD5 = options.getString("apkMD5");
        url = options.getString("url");
        // The notification must exist before subscribing, because the progress callbacks reuse its
        // builder and manager.
        createNotificatonView(url);
        LogUtils.i("tag", "开始下载app连接===========");
        DownLoadManger.downLoadAndInstallApk(url, apkMD5).subscribe(new Action1<Float>() {
            @Override
            public void call(Float percent) {
                // The fraction is scaled to 0–100 for the bar: 0.456 becomes 45.6, which
                // Math.round turns into 46.
                refreshNotificationProgress(Math.round(percent * 100));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The caller gets a fixed message rather than the throwable, and the notification
                // is removed after rejecting.
                promise.reject(new Exception("更新失败！"));
                cancalDownloadNotification();
            }
        }, new Action0() {
            @Override
            public void call() {
                promise.resolve("下载成功！");
                cancalDownloadNotification();
            }
        });
    }





    /**
     * 下载的通知布局的创建
     */
    private void createNotificatonView(String url) {

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) reactContext.getSystemService(reactContext.NOTIFICATION_SERVICE);
        }
        builder = new NotificationCompat.Builder(reactContext);
        builder.setTicker("新版本正在下载...");
        builder.setLargeIcon(BitmapFactory.decodeResource(reactContext.getResources(), R.mipmap.icon_logo_message));

        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(true);//true设置他为一个正在进行的通知
        builder.setAutoCancel(true);//true：点击跳转，跳转后消失
        builder.setOnlyAlertOnce(true);//true：设置他仅仅响铃一次
        builder.setContentTitle("新版本下载中...");//下载通知栏的顶部标题
        builder.setContentText("正在下载");//下载通知栏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.icon_logo_message);
            mNotification = builder.build();
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(url.hashCode(), mNotification);
        } else {
            builder.setSmallIcon(R.mipmap.icon_logo_message);
            mNotification = builder.build();
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(url.hashCode(), mNotification);
        }
        // The bar is set on the builder only after the first post, so it appears from the first
        // refresh onward.
        builder.setProgress(100, 0, false);

    }


    /**
     * @param progress 下载进度
     *                 刷新下载通知的进度
     */
    private void refreshNotificationProgress(int progress) {
        if (null != builder) {
            LogUtils.e("tag", "当前下载的进度：" + progress);
            builder.setProgress(100, progress, false);
            builder.setContentText("已经完成下载:" + progress + "%");
        }
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) reactContext.getSystemService(reactContext.NOTIFICATION_SERVICE);
        }
        // Rebuilds from the shared builder and reposts under the same id, which replaces the
        // earlier notification instead of adding another.
        mNotificationManager.notify(url.hashCode(), builder.build());
    }


    /**
     * 取消通知
     */
    private void cancalDownloadNotification() {
        // Cancels by the same url hash that was used when posting.
        if (mNotificationManager != null) {
            mNotificationManager.cancel(url.hashCode());
        }
    }



}
