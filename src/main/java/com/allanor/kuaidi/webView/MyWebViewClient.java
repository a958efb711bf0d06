/*
 * Decides what happens to every navigation the WebView attempts. tel: links ask for confirmation
 * before dialing and sms: links open the SMS composer. The payment page and some site pages open
 * in a new LoadWebActivity2, and album and camera pseudo-URLs start the photo pickers. Other
 * http(s) links load in place with a Referer header, or open a new LoadWebActivity2 when
 * isSeletedImg is set. The type passed in picks which analytics event a call or message logs. Only
 * schemes with no branch return false and load normally.
 */
package com.allanor.kuaidi.webView;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allanor.kuaidi.activity.LoadWebActivity2;
import com.allanor.kuaidi.photo.AlbumActivity;
import com.allanor.kuaidi.photo.PhotoUtil;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyDialog;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

public class MyWebViewClient extends WebViewClient {
    private Activity context;
    private String type;
    private WebViewCallBack callBack;
    /**
     * Values of type that pick the analytics events for calls and messages.
     */
    public static final String TYPE_SHOP_MAIN = "shopMain";
    public static final String TYPE_COURIER_MAIN = "courierMain";

    /**
     * Holds the latest tel: dialog; its button listeners read this field when tapped.
     */
    private MyDialog dialog;
    /**
     * When true, matching http(s) links open in a new LoadWebActivity2 instead of loading in this
     * view; only the setter changes it.
     */
    private boolean isSeletedImg;

    public MyWebViewClient(Activity context, String type, WebViewCallBack callBack) {
        this.context = context;
        this.type = type;
        this.callBack = callBack;
    }

    public boolean isSeletedImg() {
        return isSeletedImg;
    }

    public void setSeletedImg(boolean seletedImg) {
        isSeletedImg = seletedImg;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        KLog.i(context.getLocalClassName(), url);
        // A blank URL returns true, so the navigation is dropped.
        if (Utility.isBlank(url)) {
            return true;
        }
        // Requires the scheme at position 0; e.g. "tel:12345" gives phone "12345" after
        // substring(4).
        if (url.contains("tel:") && url.indexOf("tel:") == 0) {
            final String phone = url.substring(4);
            {
                dialog = new MyDialog(context);
                dialog.setTitleText("提示");
                dialog.setText("拨打电话" + phone + "？");
                dialog.setLeftButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setRightButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Analytics, and the call count for courier pages, are recorded only when
                        // callPhone reports success.
                        boolean bool = Utility.callPhone(context, phone);
                        if (bool) {
                            if (TYPE_SHOP_MAIN.equals(type)) {
                                Utility.onEvent(context, "shop_main_call", "type", "网点主页电话");
                            } else if (TYPE_COURIER_MAIN.equals(type)) {
                                Utility.onEvent(context, "call_courier_detail", "type", "快递员");
                                DataMgr.getInstance(context).
                                        addOrGetPhoneCallCount(phone, "add");
                            }
                        }
                    }
                });
            }
            dialog.show();
        } else if (url.contains("sms:") && url.indexOf("sms:") == 0) {
            String phone = url.substring(4);
            Utility.sendSms(context, phone, "");
            if (TYPE_SHOP_MAIN.equals(type)) {
                Utility.onEvent(context, "message_courier", "type", "网点");
            } else if (TYPE_COURIER_MAIN.equals(type)) {
                Utility.onEvent(context, "message_courier", "type", "快递员");
            }
        } else if (url.contains("https://www.baifubao.com/api/0/pay/0/wapdirect/0?")) { // 百度钱包
            Intent intent = new Intent(context, LoadWebActivity2.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        } else if (url.contains("http://m.courier-site.example/liuyan/home?")) { // 快递员留言
            // The event is logged before choosing how to open the page.
            Utility.onEvent(context, "courier_liuyan");
            if (isSeletedImg) {
                Intent intent = new Intent(context, LoadWebActivity2.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            } else {
                // Since this method returns true, the WebView's own load is cancelled; this
                // explicit load replaces it and sends the current page URL as Referer.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", view.getUrl());
                view.loadUrl(url, extraHeaders);
            }
        } else if (url.contains("http://m.courier-site.example/order/show?cm_id=")) { // 快递员支付
            Utility.onEvent(context, "courier_pay");
            if (isSeletedImg) {
                Intent intent = new Intent(context, LoadWebActivity2.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            } else {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", view.getUrl());
                view.loadUrl(url, extraHeaders);
            }
        } else if (url.contains("http://m.courier-site.example/wduser/sendexpress?")) { // 快递员寄件
            Utility.onEvent(context, "courier_sendExpress");
            // Always opens a new activity, passing the current page URL as a "Referer" extra
            // rather than a header.
            Intent intent = new Intent(context, LoadWebActivity2.class);
            intent.putExtra("url", url);
            intent.putExtra("Referer", view.getUrl());
            context.startActivity(intent);
        } else if (url.contains("http://m.courier-site.example/wduser/serviceRange?cp=")) { // 快递员服务范围map
            Utility.onEvent(context, "courier_service_map");
            if (isSeletedImg) {
                Intent intent = new Intent(context, LoadWebActivity2.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            } else {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", view.getUrl());
                view.loadUrl(url, extraHeaders);
            }
        } else if (url.contains("http://m.courier-site.example/wduser/servicePrice?cp=")) { // 快递员价格
            Utility.onEvent(context, "courier_price");
            if (isSeletedImg) {
                Intent intent = new Intent(context, LoadWebActivity2.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            } else {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", view.getUrl());
                view.loadUrl(url, extraHeaders);
            }
        } else if (url.contains("http://m.courier-site.example/wduser/comment?cp=")) { // 快递员点赞
            Utility.onEvent(context, "courier_search_vote");
            if (isSeletedImg) {
                Intent intent = new Intent(context, LoadWebActivity2.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            } else {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", view.getUrl());
                view.loadUrl(url, extraHeaders);
            }
        } else if (url.contains("http://m.courier-site.example/wduser/courierFeedback?")) { // 快递员反馈
            Utility.onEvent(context, "courier_Feed_back");
            if (isSeletedImg) {
                Intent intent = new Intent(context, LoadWebActivity2.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            } else {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", view.getUrl());
                view.loadUrl(url, extraHeaders);
            }
        } else if (url.contains("http://m.courier-site.example/liuyan/addshopliuyan?shop_id=")) { // 网点留言
            Utility.onEvent(context, "shop_liuyan");
            if (isSeletedImg) {
                Intent intent = new Intent(context, LoadWebActivity2.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            } else {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", view.getUrl());
                view.loadUrl(url, extraHeaders);
            }
        } else if (url.contains("http://m.courier-site.example/express/addorder")) { // 网点寄件
            Utility.onEvent(context, "shop_sendExpress");
            Intent intent = new Intent(context, LoadWebActivity2.class);
            intent.putExtra("url", url);
            // Unlike the other new-activity branches, this one also sets "isExit" to true.
            intent.putExtra("isExit", true);
            context.startActivity(intent);
        } else if (url.contains("js-call://album/albumCallback")) { // 相册
            Intent intent = new Intent(context, AlbumActivity.class);
            // Asks for one picture; the host handles the result under request code 2006.
            intent.putExtra("size", 1);
            context.startActivityForResult(intent, 2006);
        } else if (url.contains("js-call://camera/cameraCallback")) { // 相机
            PhotoUtil.photo(context);
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            if (isSeletedImg) {
                Intent intent = new Intent(context, LoadWebActivity2.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            } else {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", view.getUrl());
                view.loadUrl(url, extraHeaders);
            }
        } else {
            // Other schemes return false, so the WebView loads them itself.
            return false;
        }
        // Every handled branch ends here, cancelling the WebView's own navigation.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // callBack must be non-null; it is called without a check.
        callBack.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
