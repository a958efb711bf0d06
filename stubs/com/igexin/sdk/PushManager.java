// Stand-in for the Getui push SDK (not rebuilt here): only what this app calls.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Keeps the app's push service and intent service. There is no push server here: the host or a
 * test hands a client id or a message to the registered intent service with deliverClientId and
 * deliverMessage, as the SDK would when one arrives.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context mContext;
    private Class<? extends Service> mServiceClass;
    private Class<? extends GTIntentService> mIntentServiceClass;
    private int mMessageCount;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> userServiceClass) {
        mContext = context.getApplicationContext();
        mServiceClass = userServiceClass;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        mContext = context.getApplicationContext();
        mIntentServiceClass = intentServiceClass;
    }

    public Class<? extends Service> getServiceClass() {
        return mServiceClass;
    }

    public Class<? extends GTIntentService> getIntentServiceClass() {
        return mIntentServiceClass;
    }

    /** Tells the registered intent service the client id this device got. */
    public void deliverClientId(String clientId) {
        newIntentService().onReceiveClientId(mContext, clientId);
    }

    /** Hands a transparent message with this payload to the registered intent service. */
    public void deliverMessage(String appId, String clientId, byte[] payload) {
        mMessageCount++;
        GTTransmitMessage message = new GTTransmitMessage(appId, "task" + mMessageCount,
                "message" + mMessageCount, mContext.getPackageName(), clientId, payload);
        newIntentService().onReceiveMessageData(mContext, message);
    }

    private GTIntentService newIntentService() {
        try {
            return mIntentServiceClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
