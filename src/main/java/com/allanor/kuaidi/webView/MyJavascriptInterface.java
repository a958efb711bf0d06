/*
 * Turns calls from page JavaScript (the methods marked @JavascriptInterface) into Android actions.
 * These open the login, payment, courier-location and order-list screens, send collect or
 * cancel-collect broadcasts carrying a phone number, or move back and close the page. Methods that
 * touch the WebView or finish the activity post their work to the view's thread. jsLogin also
 * raises a clear-history flag that the host reads with isClearHistory and lowers with
 * setClearHistory.
 */
package com.allanor.kuaidi.webView;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.CourierWhereActivtiy;
import com.allanor.kuaidi.activity.LoginActivity;
import com.allanor.kuaidi.activity.OrderListActivity;
import com.allanor.kuaidi.activity.PayActivity;
import com.socks.library.KLog;

/**
 * 供网页 js 调用的 android 方法。
 */
public class MyJavascriptInterface {
    /**
     * Host activity, used to start screens, send broadcasts and finish.
     */
    private Activity act;
    private WebView webView;
    /**
     * Sent to the login screen as the "service" extra.
     */
    private String type;
    /**
     * Log tag: the host activity's local class name.
     */
    private String TAG;
    /**
     * Only jsLogin sets this to true, and only the accessors below read or reset it.
     */
    private boolean isClearHistory;
    /**
     * May be null; goBack checks it before use.
     */
    private WebViewCallBack callBack;

    public MyJavascriptInterface(@NonNull Activity act, String type,
                                 WebView webView, WebViewCallBack callBack) {
        this.act = act;
        this.webView = webView;
        this.type = type;
        this.callBack = callBack;
        TAG = act.getLocalClassName();
    }

    @JavascriptInterface
    public void jsLogin(String url) {
        KLog.i(TAG, " js调用android方法,登录");
        isClearHistory = true;
        // Reuses the host's own intent, so its existing extras go along to the login screen, with
        // class, "service" and "url" overwritten.
        Intent intent = act.getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(act, LoginActivity.class);
        intent.putExtra("service", type);
        intent.putExtra("url", url);
        // The host's onActivityResult can pick out the login result by request code 10.
        act.startActivityForResult(intent, 10);
    }

    @JavascriptInterface
    public void jsCollectCourier(String type, String phone) {
        Intent intent = new Intent();
        // Any type other than "open" or "close" sends no broadcast.
        if ("open".equals(type)) {
            KLog.i(" js调用android方法,收藏快递员");
            intent.setAction("android_ADD_collect_action");
            intent.putExtra("phone", phone);
            act.sendBroadcast(intent);
        } else if ("close".equals(type)) {
            KLog.i(" js调用android方法,取消收藏快递员");
            intent.setAction("android_cancel_collect_action");
            intent.putExtra("phone", phone);
            act.sendBroadcast(intent);
        }
    }

    @JavascriptInterface
    public void goBack() {
        KLog.i("js调用android方法:返回");
        // Bridge calls do not arrive on the view's thread, so the WebView work is posted to it.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // With no history to go back to, the activity closes instead; the callback runs
                // only after a real back step.
                if (webView.canGoBack()) {
                    webView.goBack();
                    if (callBack != null) {
                        callBack.goBackCallBack();
                    }
                } else {
                    act.finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void finish() {
        KLog.i("js调用android方法:退出当前页面");
        webView.post(new Runnable() {
            @Override
            public void run() {
                act.finish();
                // Called after finish so the exit uses the menu_in/menu_out animations.
                act.overridePendingTransition(R.anim.menu_in, R.anim.menu_out);
            }
        });
    }

    @JavascriptInterface
    public void jsPay(String courierId) {
        // The courierId argument is logged as the courier's phone.
        KLog.i(TAG, " js调用android支付,收款快递员电话为：" + courierId);
        Intent intent = new Intent(act, PayActivity.class);
        intent.putExtra("courierId", courierId);
        act.startActivity(intent);
    }

    @JavascriptInterface
    public void jsCourierWhere(String mobile) {
        KLog.i(TAG, " js调用android方法,快递员电话为：" + mobile);
        Intent intent = new Intent(act, CourierWhereActivtiy.class);
        intent.putExtra("mobile", mobile);
        act.startActivity(intent);
    }

    @JavascriptInterface
    public void jsOrderList() {
        Intent intent = new Intent(act, OrderListActivity.class);
        act.startActivity(intent);
    }


    public boolean isClearHistory() {
        return isClearHistory;
    }

    public void setClearHistory(boolean clearHistory) {
        isClearHistory = clearHistory;
    }
}
