/*
 * Bridges WebView page events to the app's own UI. Titles go to the callback with every comma
 * replaced by "、". Loading progress drives a single progress indicator, and JavaScript alert and
 * confirm are shown in the app's non-cancelable dialog. Geolocation requests ask the user first.
 * The callback must be non-null, because onReceivedTitle calls it without a check.
 */
package com.allanor.kuaidi.webView;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyDialog;
import com.allanor.kuaidi.view.MyProgress;
import com.socks.library.KLog;

public class MyWebChromeClient extends WebChromeClient {
    private Activity context;
    private WebViewCallBack callBack;
    /**
     * Created once in the constructor and reused for every load.
     */
    private MyProgress progress;

    public MyWebChromeClient(Activity context, WebViewCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        progress = new MyProgress(context, "加载中");
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        String s = title;
        // E.g. "A,B,C" becomes "A、B、C"; a null title would throw here.
        if (title.contains(",")) {
            s = title.replace(",", "、");
        }
        callBack.onReceivedTitle(s);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Every value below 100 calls show again; only exactly 100 dismisses.
        if (newProgress != 100) {
            progress.show();
        } else {
            progress.dismiss();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        final MyDialog alertDialog = new MyDialog(context);
        alertDialog.setTitleText("提示");
        alertDialog.setText(message);
        alertDialog.setButtomButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.confirm();
                alertDialog.dismiss();
            }
        });
        // Without a cancel path, the page stays blocked until the button confirms the result;
        // returning true tells the WebView the app shows the dialog itself.
        alertDialog.setCancelable(false);
        alertDialog.show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        final MyDialog dialog = new MyDialog(context);
        dialog.setTitleText("提示");
        dialog.setText(message);
        dialog.setLeftButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel makes the page's confirm() return false; the right button's confirm makes
                // it return true.
                result.cancel();
                dialog.dismiss();
            }
        });
        dialog.setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.confirm();
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        // Prompts keep the WebView's default handling.
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
        KLog.i(context.getLocalClassName(), "js定位方法：onGeolocationPermissionsHidePrompt（）");
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        KLog.i(context.getLocalClassName(),
                "js定位方法：onGeolocationPermissionsShowPrompt（）");
        // Denial takes two taps: "拒绝" only changes the text and shows a single button, and that
        // button denies with retain false, so the origin can ask again later.
        final MyDialog dialog = new MyDialog(context);
        dialog.setTitleText("提示");
        dialog.setText("允许获取你的位置信息吗?");
        dialog.setLeftButton("拒绝", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setText("GPS被禁用");
                dialog.setButtomButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callback.invoke(origin, false, false);
                    }
                });
            }
        });
        dialog.setRightButton("允许", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the GPS settings if GPS is off, but grants at once without waiting for the
                // user to enable it.
                if (!Utility.isOpenGPS(context)) {
                    Utility.openGPS(context);
                }
                // Grants with retain true, so the WebView remembers the permission for this
                // origin.
                callback.invoke(origin, true, true);
                KLog.i(context.getLocalClassName(), "webView定位是否可用：" + testGeolocationOK());
                dialog.dismiss();
            }
        });
        dialog.show();
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /**
     * True only when both the GPS and network providers are enabled; the result is used only for
     * logging.
     */
    private boolean testGeolocationOK() {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGPSEnabled && isNetworkEnabled) {
            return true;
        } else {
            return false;
        }
    }
}
