/*
 * Fills in LoadShopWebActivity's shop-specific values: the display name, the backend's shop name,
 * the login page, the login cookie marker, and the order list, logistics and detail pages, where
 * the last two take an order id.
 */
package com.allanor.kuaidi.activity;

/**
 * 聚美订单导入: login on the shop's mobile site, then the orders are imported through the backend's
 * jumei_express (see LoadShopWebActivity).
 */
public class LoadjumeiWebActivity extends LoadShopWebActivity {

    @Override
    protected String getShopName() {
        return "聚美";
    }

    @Override
    protected String getSname() {
        return "jumei_express";
    }

    @Override
    protected String getLoginUrl() {
        return "http://m.jumei.com/i/account/login";
    }

    @Override
    protected String getLoginCookie() {
        // When this prefix shows up among the finished page's cookies, the user is taken as logged
        // in.
        return "uid=";
    }

    @Override
    protected String getOrderListUrl() {
        return "http://m.jumei.com/i/order/list";
    }

    @Override
    protected String getExpressUrl(String order_id) {
        // The id comes from the backend's parse of the order list page.
        return "http://m.jumei.com/i/order/logistics?order_id=" + order_id;
    }

    @Override
    protected String getDetailUrl(String order_id) {
        return "http://m.jumei.com/i/order/detail?order_id=" + order_id;
    }
}
