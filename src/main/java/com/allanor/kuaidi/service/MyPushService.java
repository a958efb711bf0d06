package com.allanor.kuaidi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the Getui SDK runs its push connection in (handed to PushManager.initialize); it is
 * restarted by the system when killed so that pushes keep arriving, and offers no binding.
 */
public class MyPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
