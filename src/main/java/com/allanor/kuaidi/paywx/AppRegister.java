/*
 * When a broadcast arrives, builds a WeChat IWXAPI from the receiving context and registers the
 * app under a fixed app id.
 */
package com.allanor.kuaidi.paywx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 将该app注册到微信
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp("YOUR_WX_APP_ID");
	}
}
