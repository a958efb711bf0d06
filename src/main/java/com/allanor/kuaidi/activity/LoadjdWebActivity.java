/*
 * Gives LoadShopWebActivity this shop's values: the name used in texts, the backend's shop name,
 * the login page, the cookie that proves a login, and the order list, tracking and detail urls,
 * each built from an order id.
 */
package com.allanor.kuaidi.activity;

/**
 * 京东订单导入: login on the shop's mobile site, then the orders are imported through the backend's
 * jd_express (see LoadShopWebActivity).
 */
public class LoadjdWebActivity extends LoadShopWebActivity {

    @Override
    protected String getShopName() {
        return "京东";
    }

    @Override
    protected String getSname() {
        return "jd_express";
    }

    @Override
    protected String getLoginUrl() {
        return "https://passport.m.jd.com/user/login.action";
    }

    @Override
    protected String getLoginCookie() {
        // Searched for in the cookie string after each finished page; once it is present, the
        // import starts.
        return "pt_pin=";
    }

    @Override
    protected String getOrderListUrl() {
        return "http://home.m.jd.com/newAllOrders/newAllOrders.action";
    }

    @Override
    protected String getExpressUrl(String order_id) {
        // order_id is appended as given, from the backend's get.order.ids answer.
        return "http://home.m.jd.com/newAllOrders/orderTrack.action?orderId=" + order_id;
    }

    @Override
    protected String getDetailUrl(String order_id) {
        return "http://home.m.jd.com/newAllOrders/queryOrderDetailInfo.action?orderId=" + order_id;
    }
}
