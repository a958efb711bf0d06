/*
 * Serializable holder for one shop listing: shop id, baidu_uid, name, type, address, logo,
 * description, two phones, cm_id, revenue demands, service count and distance. All are Strings
 * with a getter and setter each, and the class is also typed as HttpResultInterface.
 */
package com.allanor.kuaidi.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and changing
 * fields makes older serialized copies unreadable.
 */
public class MicrotaskingShopInfo implements HttpResultInterface, Serializable {
    /**
     * These fields have no initializer, so every getter returns null until its setter runs, and
     * callers must handle null.
     */
    private String shop_id;//网点ID
    private String baidu_uid;
    private String shop_name;
    private String shop_type;
    private String shop_address;
    private String cm_id;//微店主ID
    /**
     * phone and cm_phone are separate fields; nothing here falls back from one to the other.
     */
    private String phone;
    private String cm_phone;//微店主手机号
    private String shop_logo;
    private String revenue_demands;//外单要求
    /**
     * service_times and distance are text, so any sorting or arithmetic on them needs parsing by
     * the caller, and an unset value is null.
     */
    private String service_times;//服务次数
    private String shop_desc;//微店介绍
    private String distance;//距离

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getBaidu_uid() {
        return baidu_uid;
    }

    public void setBaidu_uid(String baidu_uid) {
        this.baidu_uid = baidu_uid;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getShop_type() {
        return shop_type;
    }

    public void setShop_type(String shop_type) {
        this.shop_type = shop_type;
    }

    public String getShop_address() {
        return shop_address;
    }

    public void setShop_address(String shop_address) {
        this.shop_address = shop_address;
    }

    public String getCm_id() {
        return cm_id;
    }

    public void setCm_id(String cm_id) {
        this.cm_id = cm_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCm_phone() {
        return cm_phone;
    }

    public void setCm_phone(String cm_phone) {
        this.cm_phone = cm_phone;
    }

    public String getShop_logo() {
        return shop_logo;
    }

    public void setShop_logo(String shop_logo) {
        this.shop_logo = shop_logo;
    }

    public String getRevenue_demands() {
        return revenue_demands;
    }

    public void setRevenue_demands(String revenue_demands) {
        this.revenue_demands = revenue_demands;
    }

    public String getService_times() {
        return service_times;
    }

    public void setService_times(String service_times) {
        this.service_times = service_times;
    }

    public String getShop_desc() {
        return shop_desc;
    }

    public void setShop_desc(String shop_desc) {
        this.shop_desc = shop_desc;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
