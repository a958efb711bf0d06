/*
 * Fills in LoadShopWebActivity's shop-specific values: the name shown in texts, the backend's shop
 * name, the login page, the cookie marker for a login, and the url of the order list and of each
 * order's logistics and detail pages.
 */
package com.allanor.kuaidi.activity;

/**
 * 淘宝订单导入: login on the shop's mobile site, then the orders are imported through the backend's
 * taobao_express (see LoadShopWebActivity).
 */
public class LoadtaobaoWebActivity extends LoadShopWebActivity {

    @Override
    protected String getShopName() {
        return "淘宝";
    }

    @Override
    protected String getSname() {
        return "taobao_express";
    }

    @Override
    protected String getLoginUrl() {
        return "https://login.m.taobao.com/login.htm";
    }

    @Override
    protected String getLoginCookie() {
        // Found anywhere in a finished page's cookie string, this marks the user as logged in and
        // starts the import.
        return "_nk_=";
    }

    @Override
    protected String getOrderListUrl() {
        return "http://tm.m.taobao.com/order_list.htm?statusId=5";
    }

    @Override
    protected String getExpressUrl(String order_id) {
        // bizOrderId takes an id from the backend's get.order.ids answer, appended as given.
        return "http://tm.m.taobao.com/logistics_detail.htm?bizOrderId=" + order_id;
    }

    @Override
    protected String getDetailUrl(String order_id) {
        return "http://tm.m.taobao.com/order_detail.htm?bizOrderId=" + order_id;
    }
}
