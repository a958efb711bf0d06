package com.allanor.kuaidi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.allanor.kuaidi.entity.OrderInfoOther;
import com.allanor.kuaidi.service.DBMgr;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.util.ZipString;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadvipWebActivity extends TopBaseActivity {
    /**
     * Import gate: onPageFinished fires on every page load, so only a call that finds this true
     * fetches the order list. CHANGE_STATUS sets it back to true, which lets a later page load
     * retry; OK sets it to false, so nothing is imported again after the final message.
     */
    private boolean connecting = true;
    private final int CHANGE_STATUS = 1;
    private final int LOGIN_OK = 2;
    private final int OK = 3;
    private HttpHelper httpHelper;
    private String user_id;
    private LinearLayout ll;
    private TextView tv_status;
    private int express_number;
    private int visitexpress_number;
    private List<OrderInfoOther> list;

    @Override
    protected String getTopTitle() {
        return "唯品会订单导入";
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
        app = (BaseApplication) this.getApplication();
        user_id = sh.getUserId();
        WebView wv_loadtaobao = (WebView) findViewById(R.id.wv_loadtaobao);
        wv_loadtaobao.loadUrl("https://mlogin.vip.com/user-login.html");
        WebSettings settings = wv_loadtaobao.getSettings();
        // The WebView keeps neither the login password nor the form input.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        wv_loadtaobao.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView instead of an external browser, so
                // onPageFinished sees each page and its cookies.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookieStr = cookieManager.getCookie(url);
                // The user counts as logged in once the page's cookies contain wap_login_username.
                // The whole cookie string is then sent as the cookie header on every later
                // request.
                if (cookieStr != null && cookieStr.indexOf("wap_login_username") != -1) {
                    Message msg = new Message();
                    msg.what = LOGIN_OK;
                    handler.sendMessage(msg);
                    visitOrderUrl("https://m.vip.com/user-order-list-unreceive.html", cookieStr);
                }
                super.onPageFinished(view, url);
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The gate is re-armed so the next finished page can start the import again. obj
                // must be non-null here.
                case CHANGE_STATUS:
                    connecting = true;
                    tv_status.setText(msg.obj.toString());
                    break;
                // INVISIBLE hides the layout but keeps its space, and the status text becomes
                // visible for the import progress.
                case LOGIN_OK:
                    ll.setVisibility(View.INVISIBLE);
                    tv_status.setVisibility(View.VISIBLE);
                    break;
                // The final state shows the result as text and as a toast, then closes the screen
                // after 2000 ms.
                case OK:
                    connecting = false;
                    final String res = msg.obj.toString();
                    tv_status.setText(res);
                    Utility.showToast(LoadvipWebActivity.this, res);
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

    //获取唯品会订单的url
    public void visitOrderUrl(String url, String cookieStr) {
        // Each call builds its own client. The finally block shuts its connection manager down
        // whether the request succeeds, fails or throws.
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        get.setHeader("cookie", cookieStr);
        // The flag is cleared before the request goes out, so a page that finishes while this
        // request is running does not start a second import.
        if (connecting) {
            connecting = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
            try {
                HttpResponse response = client.execute(get);
                if (response.getStatusLine().getStatusCode() == 200) {
                    String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                    getOrderUrl(cookieStr, result);
                } else {
                    Message msg = new Message();
                    msg.what = CHANGE_STATUS;
                    msg.obj = "请点击下方唯品会页面中的任意链接，或退出本页重新进入；你也可重新登录唯品会";
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = CHANGE_STATUS;
                msg.obj = "请点击下方唯品会页面中的任意链接，或退出本页重新进入；你也可重新登录唯品会";
                handler.sendMessage(msg);
            } finally {
                client.getConnectionManager().shutdown();
            }
                }
            }).start();
        }
    }

    //解析订单
    public void getOrderUrl(String cookieStr, String html) {
        // Every server call sends the same pname, sname and u. t picks the step (get.order.ids,
        // get.express, get.detail, deal), and zr carries the page HTML or deal JSON packed by
        // ZipString.
        JSONObject data = new JSONObject();
        try {
            data.put("pname", "androidc");
            data.put("sname", "vip_express");
            data.put("u", user_id);
            data.put("zr", ZipString.enZipString(html));
            data.put("t", "get.order.ids");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The server call runs on a new thread. Results reach the views only through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    httpHelper = new HttpHelper(LoadvipWebActivity.this);
                    String elements = httpHelper.getHttp(data);
                    Log.i("iii", elements);
                    JSONObject json = new JSONObject(elements);
                    String code = json.getString("code");
                    if (code.equals("0")) {
                        JSONArray orders = json.getJSONArray("data");
                        if (orders.length() > 0) {
                            // express_number is the number of order ids, less any order whose
                            // logistics reply has no express data. visitexpress_number
                            // counts detail replies with code 0. For example, 3 ids give
                            // express_number 3, and setDeal runs when the third successful detail
                            // reply arrives.
                            express_number = orders.length();
                            visitexpress_number = 0;
                            list = new ArrayList<OrderInfoOther>();
                            for (int i = 0; i < orders.length(); i++) {
                                final String order_id = orders.getString(i);
                                visitExpressUrl("https://m.vip.com/index.php?m=user&act=order&step=logistics&order_sn=" + order_id, cookieStr);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = OK;
                            msg.obj = "没有需要导入的订单";
                            handler.sendMessage(msg);
                        }
                    } else if (code.equals("403") || code.equals("404")) {
                        Message msg = new Message();
                        msg.what = CHANGE_STATUS;
                        msg.obj = "请点击下方唯品会页面中的任意链接，或退出本页重新进入；你也可重新登录唯品会";
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = CHANGE_STATUS;
                        msg.obj = "服务器繁忙,请稍后再试";
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = CHANGE_STATUS;
                    msg.obj = "服务器繁忙,请稍后再试";
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    //获取快递url
    public void visitExpressUrl(String url, String cookieStr) {
        // This is called once per order id from the getOrderUrl worker thread, so the logistics
        // pages are fetched one after another. Parsing each page runs on its own new thread.
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        get.setHeader("cookie", cookieStr);
        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                getExpressUrl(cookieStr, result);
            } else {
                Message msg = new Message();
                msg.what = CHANGE_STATUS;
                msg.obj = "请点击下方唯品会页面中的任意链接，或退出本页重新进入；你也可重新登录唯品会";
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = CHANGE_STATUS;
            msg.obj = "请点击下方唯品会页面中的任意链接，或退出本页重新进入；你也可重新登录唯品会";
            handler.sendMessage(msg);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    //解析快递
    public void getExpressUrl(String cookieStr, String html) {
        JSONObject data = new JSONObject();
        try {
            data.put("pname", "androidc");
            data.put("sname", "vip_express");
            data.put("u", user_id);
            data.put("zr", ZipString.enZipString(html));
            data.put("t", "get.express");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    httpHelper = new HttpHelper(LoadvipWebActivity.this);
                    String elements = httpHelper.getHttp(data);
                    Log.i("iii", elements);
                    JSONObject json = new JSONObject(elements);
                    String code = json.getString("code");
                    if (code.equals("0")) {
                        JSONObject express = json.optJSONObject("data");
                        // A missing or non-object data drops this order from express_number. If
                        // every remaining order is then counted, the collected list is submitted.
                        if (express == null) {
                            synchronized (LoadvipWebActivity.this) {
                                express_number -= 1;
                                if (visitexpress_number == express_number) {
                                    submitDeals();
                                }
                            }
                        } else {
                            // The reply's express_number goes into two constructor positions.
                            // getOrder_id() of the result is then used to build the detail page
                            // URL.
                            OrderInfoOther orderinfo = new OrderInfoOther(express.getString("express_number"), "",
                                    "", express.getString("brand"), "", express.getString("express_number"), "");
                            visitExpressDetailUrl("https://m.vip.com/index.php?m=user&act=order&step=detail&order_sn=" + orderinfo.getOrder_id(), cookieStr, orderinfo);
                        }
                    } else if (code.equals("403") || code.equals("404")) {
                        Message msg = new Message();
                        msg.what = CHANGE_STATUS;
                        msg.obj = "请点击下方唯品会页面中的任意链接，或退出本页重新进入；你也可重新登录唯品会";
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = CHANGE_STATUS;
                        msg.obj = "服务器繁忙,请稍后再试";
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = CHANGE_STATUS;
                    msg.obj = "服务器繁忙,请稍后再试";
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    //快递详情
    public void visitExpressDetailUrl(String url, String cookieStr, OrderInfoOther orderinfo) {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        get.setHeader("cookie", cookieStr);
        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                getExpressDetailUrl(cookieStr, result, orderinfo);
            } else {
                Message msg = new Message();
                msg.what = CHANGE_STATUS;
                msg.obj = "请点击下方唯品会页面中的任意链接，或退出本页重新进入；你也可重新登录唯品会";
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = CHANGE_STATUS;
            msg.obj = "请点击下方唯品会页面中的任意链接，或退出本页重新进入；你也可重新登录唯品会";
            handler.sendMessage(msg);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    //解析详情
    public void getExpressDetailUrl(String cookieStr, String html, final OrderInfoOther orderinfo) {
        JSONObject data = new JSONObject();
        try {
            data.put("pname", "androidc");
            data.put("sname", "vip_express");
            data.put("u", user_id);
            data.put("zr", ZipString.enZipString(html));
            data.put("t", "get.detail");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    httpHelper = new HttpHelper(LoadvipWebActivity.this);
                    String elements = httpHelper.getHttp(data);
                    Log.i("iii", elements);
                    JSONObject json = new JSONObject(elements);
                    String code = json.getString("code");
                    if (code.equals("0")) {
                        // The count goes up before the detail fields are read. An order whose
                        // detail lacks one of these fields is still counted, but it is never added
                        // to list.
                        synchronized (LoadvipWebActivity.this) {
                        visitexpress_number += 1;
                        JSONObject detail = json.getJSONObject("data");
                        orderinfo.setTitle(detail.getString("title"));
                        orderinfo.setPrice(detail.getString("price"));
                        orderinfo.setBuy_at(detail.getString("buy_at"));
                        orderinfo.setImg_url(detail.getString("img_url"));
                        list.add(orderinfo);
                        // Only the reply that brings the count up to express_number builds the
                        // array and submits it. Earlier replies just add to list.
                        if (visitexpress_number == express_number) {
                            submitDeals();
                        }
                        }
                    } else if (code.equals("403") || code.equals("404")) {
                        Message msg = new Message();
                        msg.what = CHANGE_STATUS;
                        msg.obj = "请点击下方唯品会页面中的任意链接，或退出本页重新进入；你也可重新登录唯品会";
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = CHANGE_STATUS;
                        msg.obj = "服务器繁忙,请稍后再试";
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = CHANGE_STATUS;
                    msg.obj = "服务器繁忙,请稍后再试";
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    // Builds the deal array from list and submits it, or shows the no-orders message when list is
    // empty. Callers hold the lock on this activity.
    private void submitDeals() throws JSONException {
        if (list.isEmpty()) {
            Message msg = new Message();
            msg.what = OK;
            msg.obj = "没有需要导入的订单";
            handler.sendMessage(msg);
            return;
        }
        JSONArray deals = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            OrderInfoOther orderInfoOther = list.get(i);
            JSONObject json_child = new JSONObject();
            json_child.put("order_id", orderInfoOther.getOrder_id());
            json_child.put("title", orderInfoOther.getTitle());
            json_child.put("price", orderInfoOther.getPrice());
            json_child.put("brand", orderInfoOther.getBrand());
            json_child.put("img_url", orderInfoOther.getImg_url());
            json_child.put("express_number", orderInfoOther.getExpress_number());
            json_child.put("buy_at", orderInfoOther.getBuy_at());
            deals.put(json_child);
        }
        setDeal(deals.toString());
    }

    //提交订单并导入快递单
    public void setDeal(String deal) {
        JSONObject data = new JSONObject();
        try {
            data.put("pname", "androidc");
            data.put("sname", "vip_express");
            data.put("u", user_id);
            data.put("zr", ZipString.enZipString(deal));
            data.put("t", "deal");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    httpHelper = new HttpHelper(LoadvipWebActivity.this);
                    String elements = httpHelper.getHttp(data);
                    Log.i("iii", elements);
                    JSONObject json = new JSONObject(elements);
                    String code = json.getString("code");
                    if (code.equals("0")) {
                        JSONArray dataS = json.getJSONArray("data");
                        int size = 0;
                        for (int i = 0; i < dataS.length(); i++) {
                            JSONObject data = dataS.getJSONObject(i);
                            String num = data.getString("deliverNo");
                            String brand = data.getString("deliverCode");
                            String name = AllInterface.getExpressNoStr(brand);
                            String status = data.getString("status");
                            String remark = data.getString("note");
                            // Entries with an empty deliverNo or deliverCode are skipped and not
                            // counted.
                            if (!brand.equals("") && !num.equals("")) {
                                ExpressInfo poExpressInfo = DBMgr.getInstance(LoadvipWebActivity.this).findExpressInfo(num, brand);
                                // An express number already stored for this carrier code only gets
                                // its status updated and is not counted. So size counts new
                                // records only: 3 entries with 1 already stored report 2 imported.
                                if (poExpressInfo == null) {
                                    size++;
                                    ExpressInfo er = new ExpressInfo();
                                    er.setExpressNo(num);
                                    er.setExpressName(name);
                                    er.setExpressCode(brand);
                                    er.setStatus(status);
                                    er.setRemak(remark);
                                    er.setTime(Utility.getStringDate(""));
                                    app.finalDB.save(er);
                                } else {
                                    poExpressInfo.setStatus(status);
                                    app.finalDB.update(poExpressInfo);
                                }
                            }
                        }
                        Message msg = new Message();
                        msg.what = OK;
                        // If every entry was already stored, size stays 0 and the no-orders text
                        // is shown, even though statuses were updated.
                        if (size == 0) {
                            msg.obj = "没有需要导入的订单";
                        } else {
                            msg.obj = "恭喜，共导入" + size + "个唯品会订单！";
                        }
                        handler.sendMessage(msg);
                    } else if (code.equals("403") || code.equals("404")) {
                        Message msg = new Message();
                        msg.what = CHANGE_STATUS;
                        msg.obj = "请点击下方唯品会页面中的任意链接，或退出本页重新进入；你也可重新登录唯品会";
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = CHANGE_STATUS;
                        msg.obj = "服务器繁忙,请稍后再试";
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = CHANGE_STATUS;
                    msg.obj = "服务器繁忙,请稍后再试";
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
}
