/*
 * Builds one persistent status-bar notification with a custom layout and posts it on request. The
 * constructor prepares everything through initNotification, so showNotification only hands the
 * finished object to the NotificationManager. Tapping the notification body opens
 * FindExpressRuleActivity, and a separate QR view in the layout opens CaptureActivity.
 */
package com.allanor.kuaidi.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.FindExpressRuleActivity;
import com.allanor.kuaidi.qrcode.CaptureActivity;

public class MyNotification {
	
	private Activity context;
	
	private Notification notification;
	
	private NotificationManager notificationManager;

	
	public MyNotification(Activity context) {
		this.context = context;
		initNotification();
	}
	@SuppressLint("ResourceAsColor")
	private void initNotification(){	
		//Get a NotificationManager
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Instantiate the Notification
		int icon = R.drawable.logo;
		CharSequence tickerText = "";
		long when = System.currentTimeMillis();
		
		notification = new Notification(icon, tickerText, when);
		
		// The ongoing and no-clear flags keep the notification in place when the user clears
		// notifications.
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		
		// Define the Notification's expanded message and Intent
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_version);
		contentView.setTextColor(R.id.notification_tv_left,context.getResources().getColor(R.color.text_black));
		contentView.setTextViewText(R.id.notification_tv_left, "查询快递单号");
		Intent intent = new Intent(context, CaptureActivity.class);
		PendingIntent qrcodeIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.notification_qrcode, qrcodeIntent);
		// The QR view is made visible only on API level 11 and above; on older levels it keeps the
		// layout's visibility.
		if (Build.VERSION.SDK_INT >= 11) {
			contentView.setViewVisibility(R.id.notification_qrcode, View.VISIBLE);
		}
		Intent notificationIntent = new Intent(context,FindExpressRuleActivity.class);
		// Both PendingIntents use request code 0 but target different activities, so they stay
		// distinct; FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.contentIntent = contentIntent;
		notification.contentView = contentView;
	}
	public void showNotification() {
		// The fixed id 101 means repeated calls replace the same notification instead of adding
		// new ones.
		notificationManager.notify(101, notification);
	}
}
