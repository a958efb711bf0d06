/*
 * Gives each shop subclass a shared base that it fills with its name, backend sname, login page,
 * login cookie marker and order urls. The user logs in inside the WebView. After each finished
 * page the url's cookies are checked, and when the marker first appears, importOrders runs on a
 * worker thread. That thread fetches the order list, asks the backend for order ids, fetches and
 * parses each order's express and detail pages, then sends the collected deals and saves what
 * comes back. The worker reports only through handler messages. These update the status text on
 * the UI thread, and after success they close the screen.
 */
package com.allanor.kuaidi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.service.DBMgr;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.util.ZipString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order import from a shop's mobile site, the way LoadvipWebActivity does it: the shop's login page
 * in a WebView; once a finished page's cookies show a logged-in user, the order list, then each
 * order's express and detail pages are fetched with that cookie and handed to the backend (sname
 * getSname(), t = get.order.ids / get.express / get.detail / deal, zr = the zipped page), and the
 * express numbers the backend returns are saved in finalDB.
 */
public abstract class LoadShopWebActivity extends TopBaseActivity {
    /**
     * Message codes for handler: a step's status text, a seen login, and the finished import.
     */
    private final int CHANGE_STATUS = 1;
    private final int LOGIN_OK = 2;
    private final int OK = 3;
    /** True while no import is running and none has finished. */
    private boolean connecting = true;
    private String user_id;
    private LinearLayout ll;
    private TextView tv_status;

    /** The shop's name as the texts show it, e.g. 淘宝. */
    protected abstract String getShopName();

    /**
     * The backend's name for this shop, sent as sname in every ask.
     */
    protected abstract String getSname();

    protected abstract String getLoginUrl();

    /** The cookie that is present once the user has logged in. */
    protected abstract String getLoginCookie();

    /**
     * These three pages are fetched with the login cookie; the express and detail urls take an id
     * from the get.order.ids answer.
     */
    protected abstract String getOrderListUrl();

    protected abstract String getExpressUrl(String order_id);

    protected abstract String getDetailUrl(String order_id);

    @Override
    protected String getTopTitle() {
        // The title is the shop name followed by 订单导入.
        return getShopName() + "订单导入";
    }

    @Override
    protected int getLayoutID() {
        return R.layout.loadputorderwebview;
    }

    @Override
    protected int getLeftImgResource() {
        return R.mipmap.icon_back;
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        ll = (LinearLayout) findViewById(R.id.ll_loadtaobaowebview);
        tv_status = (TextView) findViewById(R.id.tv_loadtaobaowebview);
        // save writes through app.finalDB.
        app = (BaseApplication) getApplication();
        // Read once; sent as u in every backend call.
        user_id = sh.getUserId();
        WebView webView = (WebView) findViewById(R.id.wv_loadtaobao);
        webView.loadUrl(getLoginUrl());
        WebSettings settings = webView.getSettings();
        // The WebView does not store the shop password or form entries.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads inside this WebView rather than a browser, so each page's
                // cookies reach onPageFinished.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The marker, a name= prefix, is searched for anywhere in the cookie string.
                String cookieStr = CookieManager.getInstance().getCookie(url);
                if (cookieStr != null && cookieStr.indexOf(getLoginCookie()) != -1) {
                    // LOGIN_OK is sent for every matching page, even while an import runs.
                    handler.sendEmptyMessage(LOGIN_OK);
                    // Only a matching page that arrives while idle starts an import. connecting is
                    // cleared first, so later pages do not start a second one.
                    if (connecting) {
                        connecting = false;
                        importOrders(cookieStr);
                    }
                }
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Created on the UI thread with the activity, so messages are handled there; every UI change
     * from the import passes through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_STATUS:
                    // Re-arms the import, so the next page with the login cookie tries again, as
                    // loginAgainText tells the user to do.
                    connecting = true;
                    tv_status.setText(msg.obj.toString());
                    break;
                case LOGIN_OK:
                    ll.setVisibility(View.INVISIBLE);
                    tv_status.setVisibility(View.VISIBLE);
                    break;
                case OK:
                    connecting = false;
                    String result = msg.obj.toString();
                    tv_status.setText(result);
                    Utility.showToast(LoadShopWebActivity.this, result);
                    // connecting stays false, so no page during the two seconds before finish
                    // starts another import.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                    break;
            }
        }
    };

    /** A step that failed; its text goes to the status line and a later page may start again. */
    private static class StepFailed extends Exception {
        /**
         * The message is the status text the user sees.
         */
        StepFailed(String status) {
            super(status);
        }
    }

    /**
     * Opening any link finishes a new page, which runs the login check again and retries the
     * import.
     */
    private String loginAgainText() {
        return "请点击下方" + getShopName() + "页面中的任意链接，或退出本页重新进入；你也可重新登录" + getShopName();
    }

    private void importOrders(final String cookieStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One message per run; handler gets exactly one, filled with OK or CHANGE_STATUS.
                Message msg = new Message();
                try {
                    // The answer must be an array of ids; any other type fails the cast and ends
                    // with the busy text.
                    JSONArray order_ids = (JSONArray) ask("get.order.ids", fetch(getOrderListUrl(), cookieStr));
                    JSONArray deals = new JSONArray();
                    // The work is done one order at a time. For example, with 3 orders of which 1
                    // is unsent, there are 6 page fetches (1 list, 3 express, 2 detail) and 6
                    // asks, plus the final deal ask.
                    for (int i = 0; i < order_ids.length(); i++) {
                        String order_id = order_ids.getString(i);
                        Object express = ask("get.express", fetch(getExpressUrl(order_id), cookieStr));
                        // an order that has not been sent has no express yet
                        if (!(express instanceof JSONObject)) {
                            continue;
                        }
                        // A sent order's detail must be an object with title, price and img_url. A
                        // missing key throws JSONException and ends the whole import with the busy
                        // text. buy_at is optional and becomes empty.
                        JSONObject detail = (JSONObject) ask("get.detail", fetch(getDetailUrl(order_id), cookieStr));
                        JSONObject deal = new JSONObject();
                        deal.put("order_id", order_id);
                        deal.put("title", detail.getString("title"));
                        deal.put("price", detail.getString("price"));
                        deal.put("brand", ((JSONObject) express).getString("brand"));
                        deal.put("img_url", detail.getString("img_url"));
                        deal.put("express_number", ((JSONObject) express).getString("express_number"));
                        deal.put("buy_at", detail.optString("buy_at"));
                        deals.put(deal);
                    }
                    // what is set before the deal call; if that call throws, a catch block
                    // replaces it with CHANGE_STATUS.
                    msg.what = OK;
                    // With no sent orders, the backend's deal step is not called.
                    if (deals.length() == 0) {
                        msg.obj = "没有需要导入的订单";
                    } else {
                        int size = save((JSONArray) ask("deal", deals.toString()));
                        // size counts only numbers new to the database. For example, 3 returned
                        // with 1 already stored gives 恭喜，共导入2个…, and 0 new gives the same text as
                        // no orders.
                        msg.obj = size == 0 ? "没有需要导入的订单" : "恭喜，共导入" + size + "个" + getShopName() + "订单！";
                    }
                } catch (StepFailed e) {
                    msg.what = CHANGE_STATUS;
                    msg.obj = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = CHANGE_STATUS;
                    msg.obj = "服务器繁忙,请稍后再试";
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /** The shop's page at url, fetched with the logged-in cookie. */
    private String fetch(String url, String cookieStr) throws StepFailed {
        // Any IOException or non-200 status is reported with the login-again text.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                // The cookie string from CookieManager is sent unchanged.
                conn.setRequestProperty("cookie", cookieStr);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new StepFailed(loginAgainText());
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole body is read into memory, 4096 bytes at a time.
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    out.write(b, 0, n);
                }
                in.close();
                // Decoded as UTF-8, whatever charset the page itself declares.
                return out.toString("UTF-8");
            } finally {
                // The connection is closed even when the status check throws.
                conn.disconnect();
            }
        } catch (IOException e) {
            throw new StepFailed(loginAgainText());
        }
    }

    /** Hands the page (or the deal list) to the backend's step t; returns the answer's data. */
    private Object ask(String t, String content) throws StepFailed, IOException, JSONException {
        // Every call sends the same fields: pname androidc, this shop's sname, the user id, the
        // step t and the content zipped by ZipString.
        JSONObject data = new JSONObject();
        data.put("pname", "androidc");
        data.put("sname", getSname());
        data.put("u", user_id);
        data.put("zr", ZipString.enZipString(content));
        data.put("t", t);
        // The answer must be a JSON object with a string code; data is read only when code is 0.
        JSONObject json = new JSONObject(new HttpHelper(this).getHttp(data));
        String code = json.getString("code");
        if (code.equals("0")) {
            // Returns whatever type data holds, and each caller casts it: an array for
            // get.order.ids and deal, an object for get.detail; for get.express, only an object
            // counts.
            return json.opt("data");
        } else if (code.equals("403") || code.equals("404")) {
            throw new StepFailed(loginAgainText());
        }
        throw new StepFailed("服务器繁忙,请稍后再试");
    }

    /** Saves the express numbers not stored yet, updates the status of the others; returns how many are new. */
    private int save(JSONArray dataS) throws JSONException {
        int size = 0;
        for (int i = 0; i < dataS.length(); i++) {
            JSONObject data = dataS.getJSONObject(i);
            // Every item needs deliverNo, deliverCode and status; note is read only for new
            // records.
            String num = data.getString("deliverNo");
            String brand = data.getString("deliverCode");
            String status = data.getString("status");
            // Items with an empty brand or number are skipped and not counted.
            if (brand.equals("") || num.equals("")) {
                continue;
            }
            // A record is found by number together with brand code, so the same number under
            // another brand is saved as a new record.
            ExpressInfo info = DBMgr.getInstance(this).findExpressInfo(num, brand);
            if (info == null) {
                size++;
                info = new ExpressInfo();
                info.setExpressNo(num);
                // The display name is taken from the brand code through AllInterface, and the code
                // is kept as well.
                info.setExpressName(AllInterface.getExpressNoStr(brand));
                info.setExpressCode(brand);
                info.setStatus(status);
                info.setRemak(data.getString("note"));
                info.setTime(Utility.getStringDate(""));
                app.finalDB.save(info);
            } else {
                // A known record only has its status updated; its remark and time stay as they
                // were.
                info.setStatus(status);
                app.finalDB.update(info);
            }
        }
        return size;
    }
}
