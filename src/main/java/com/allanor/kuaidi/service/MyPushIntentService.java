/*
 * Receives Getui push callbacks and turns them into app actions. A transmitted message's payload
 * is parsed as JSON and wrapped, together with the message's ids, into an envelope. It is then
 * shown as a system notification, and tapping it opens MainActivity with that envelope as an
 * extra. A new client id goes to the JavaScript side as an event instead, while the other
 * callbacks only log or do nothing.
 */
package com.allanor.kuaidi.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.allanor.kuaidi.MainActivity;
import com.allanor.kuaidi.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushIntentService extends GTIntentService {

    private static final String TAG = "GetuiSdkDemo";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.e("pushdebug", "onReceiveMessageData -> " + msg);
        parseGTTransmitMessage(context,msg);

    }

    /**
     * 分析透传信息
     */
    private void parseGTTransmitMessage(Context context,GTTransmitMessage msg) {
        String appId = msg.getAppid();
        String taskId = msg.getTaskId();
        String messageId = msg.getMessageId();
        String pkgName = msg.getPkgName();
        String clientId = msg.getClientId();
        byte[] payload = msg.getPayload();
        //转成字符串
        String pushMessage = new String(payload);
        JSONObject allObject = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(pushMessage);
            allObject.put("action", "message");
            JSONObject jsonObject1 = new JSONObject();
            // The inner object is attached before it is filled, and because put stores the
            // reference, the later fields still end up in the envelope.
            allObject.put("data", jsonObject1);
            jsonObject1.put("appId", appId);
            jsonObject1.put("taskId", taskId);
            jsonObject1.put("messageId", messageId);
            jsonObject1.put("pkgName", pkgName);
            jsonObject1.put("clientId", clientId);
            jsonObject1.put("message", jsonObject);

            //发送通知
            String title = jsonObject.getString("title");
            String description = jsonObject.getString("description");
            showNotification(context, title, description,getIntent(context,allObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private Intent getIntent(Context context, JSONObject allObject) {
        Intent intent = new Intent();
        // The flag marks the launch as coming from a push, and the whole envelope travels as one
        // JSON string.
        intent.putExtra("isPushMessage", true);
        intent.putExtra("pushMessage", allObject.toString());
        intent.setClass(context, MainActivity.class);
        return intent;
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "clientId");
            jsonObject.put("data", clientid);
            // Sent as {"action":"clientId","data":id}, using the same action and data keys as the
            // message envelope.
            MainActivity.emitEvent("onPushServiceEvent", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    /**
     * 发送通知
     */
    public void showNotification(Context context, String title,
                                 String description, Intent intent) {

        String ms = new Date().getTime() + "";
        // The id takes nine digits from the millisecond clock and drops the last digit: for
        // "9876543210987" the substring from index 3 to 12 is "654321098". Nine digits stay below
        // Integer.MAX_VALUE, so parsing cannot overflow.
        int messegeId = Integer.parseInt(ms.substring(ms.length() - 10,
                ms.length() - 1));
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context).setSmallIcon(R.mipmap.icon_logo_message).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL).setContentTitle(title)
                .setContentText(description);
        mBuilder.setTicker(title);
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TOP removes
        // any activities above an existing MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the id as the request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras.
        PendingIntent pi = PendingIntent.getActivity(context, messegeId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pi);
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(messegeId, mBuilder.build());
    }


}
