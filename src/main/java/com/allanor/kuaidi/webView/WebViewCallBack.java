/*
 * Lets the host receive page titles, finished loads and back steps.
 */
package com.allanor.kuaidi.webView;

import android.webkit.WebView;

public interface WebViewCallBack {
    void onReceivedTitle(String title);

    void onPageFinished(WebView view, String url);

    void goBackCallBack();
}
