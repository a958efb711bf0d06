/*
 * Holds the full record of one order as flat string fields covering sender, receiver, courier,
 * shop, goods, payment and timestamps, with plain getters and setters. Every field is a String,
 * including prices, flags and times, so callers parse or compare text and must handle null when a
 * key is absent. The ignore-unknown annotation lets a reply carry keys this class does not
 * declare. Nothing links related fields, so values such as addressHead and the separate
 * receive_address parts are stored independently and can disagree.
 */
package com.allanor.kuaidi.okhttp.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 订单信息实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultOrderDetailInfo {
    private String order_number;
    /**
     * order_state is text; compare it with equals on the expected string, since == on two String
     * objects checks identity, not content.
     */
    private String order_state;
    private String express_number;
    private String express_rand;
    private String user_id;
    private String send_user;
    /**
     * shipper_company and shipping_company further down are separate strings; nothing here relates
     * one to the other.
     */
    private String shipper_company;
    private String send_user_mobile;
    /**
     * The getter and setter share this exact spelling, so renaming either one changes the JSON key
     * that binds to it.
     */
    private String zend_address_telphone;
    private String send_address_province;
    private String send_address_city;
    private String send_address_county;
    private String send_address_detail;
    private String send_address_zipcode;
    private String send_address_id;
    private String shipper_geo_hash;
    /**
     * Kept as a string flag; no boolean conversion happens in this class, so callers decide how to
     * read it.
     */
    private String inform_sender_when_sign;
    private String counterman_id;
    /**
     * Unlike its snake_case neighbours this name is camelCase, and its accessors derive the key
     * unReadOrder, so the reply must use that exact casing to fill it.
     */
    private String unReadOrder;
    private String counterman_mobile;
    private String counterman_name;
    private String shipping_company;
    private String receive_user;
    private String receive_user_mobile;
    private String receive_address_telphone;
    private String receive_address_province;
    private String receive_address_city;
    private String receive_address_county;
    private String receive_address_detail;
    private String receive_address_zipcode;
    private String receive_address_id;
    /**
     * The three express_shop fields are bound independently; a reply may fill the name without the
     * id or mobile, leaving those null.
     */
    private String express_shop_id;
    private String express_shop_name;
    private String express_shop_mobile;
    // 收件地址省市区
    private String addressHead;
    //            "wupin_weight": "文件（小于0.5KG）",
    private String wupin_weight;
    //            “articleInfo”:  =“信”
    private String articleInfo;
    //            “note”： ”表示 备注
    private String note;
    //            “need_pay”： ”表示是否 需要支付
    private String need_pay;
    //            “channel”： “listenGPS_KBC” 表示渠道
    private String channel;
    //            “is_deleted”： ”false”
    private String is_deleted;
    //            “create_time” 表示创建 时间
    private String create_time;
    //            “update_time” 表示 修改时 间
    private String update_time;
    //            “price”： =“no” 表示价格 空=‘no’
    private String price;
    //            “real_pay”：“0”表示 实际支付  空=‘0’
    private String real_pay;
    //             “packet_money”： “0” 打赏    空=‘0’
    private String packet_money;

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getOrder_state() {
        return order_state;
    }

    public void setOrder_state(String order_state) {
        this.order_state = order_state;
    }

    public String getExpress_number() {
        return express_number;
    }

    public void setExpress_number(String express_number) {
        this.express_number = express_number;
    }

    public String getExpress_rand() {
        return express_rand;
    }

    public void setExpress_rand(String express_rand) {
        this.express_rand = express_rand;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSend_user() {
        return send_user;
    }

    public void setSend_user(String send_user) {
        this.send_user = send_user;
    }

    public String getShipper_company() {
        return shipper_company;
    }

    public void setShipper_company(String shipper_company) {
        this.shipper_company = shipper_company;
    }

    public String getSend_user_mobile() {
        return send_user_mobile;
    }

    public void setSend_user_mobile(String send_user_mobile) {
        this.send_user_mobile = send_user_mobile;
    }

    public String getZend_address_telphone() {
        return zend_address_telphone;
    }

    public void setZend_address_telphone(String zend_address_telphone) {
        this.zend_address_telphone = zend_address_telphone;
    }

    public String getSend_address_province() {
        return send_address_province;
    }

    public void setSend_address_province(String send_address_province) {
        this.send_address_province = send_address_province;
    }

    public String getSend_address_city() {
        return send_address_city;
    }

    public void setSend_address_city(String send_address_city) {
        this.send_address_city = send_address_city;
    }

    public String getSend_address_county() {
        return send_address_county;
    }

    public void setSend_address_county(String send_address_county) {
        this.send_address_county = send_address_county;
    }

    public String getSend_address_detail() {
        return send_address_detail;
    }

    public void setSend_address_detail(String send_address_detail) {
        this.send_address_detail = send_address_detail;
    }

    public String getSend_address_zipcode() {
        return send_address_zipcode;
    }

    public void setSend_address_zipcode(String send_address_zipcode) {
        this.send_address_zipcode = send_address_zipcode;
    }

    public String getSend_address_id() {
        return send_address_id;
    }

    public void setSend_address_id(String send_address_id) {
        this.send_address_id = send_address_id;
    }

    public String getShipper_geo_hash() {
        return shipper_geo_hash;
    }

    public void setShipper_geo_hash(String shipper_geo_hash) {
        this.shipper_geo_hash = shipper_geo_hash;
    }

    public String getInform_sender_when_sign() {
        return inform_sender_when_sign;
    }

    public void setInform_sender_when_sign(String inform_sender_when_sign) {
        this.inform_sender_when_sign = inform_sender_when_sign;
    }

    public String getCounterman_id() {
        return counterman_id;
    }

    public void setCounterman_id(String counterman_id) {
        this.counterman_id = counterman_id;
    }

    public String getUnReadOrder() {
        return unReadOrder;
    }

    public void setUnReadOrder(String unReadOrder) {
        this.unReadOrder = unReadOrder;
    }

    public String getCounterman_mobile() {
        return counterman_mobile;
    }

    public void setCounterman_mobile(String counterman_mobile) {
        this.counterman_mobile = counterman_mobile;
    }

    public String getCounterman_name() {
        return counterman_name;
    }

    public void setCounterman_name(String counterman_name) {
        this.counterman_name = counterman_name;
    }

    public String getExpress_shop_id() {
        return express_shop_id;
    }

    public void setExpress_shop_id(String express_shop_id) {
        this.express_shop_id = express_shop_id;
    }

    public String getExpress_shop_name() {
        return express_shop_name;
    }

    public void setExpress_shop_name(String express_shop_name) {
        this.express_shop_name = express_shop_name;
    }

    public String getReceive_user() {
        return receive_user;
    }

    /**
     * Accessor order here does not follow field order; Jackson pairs getters and setters by name,
     * so where they sit in the class has no effect.
     */
    public String getExpress_shop_mobile() {
        return express_shop_mobile;
    }

    public void setExpress_shop_mobile(String express_shop_mobile) {
        this.express_shop_mobile = express_shop_mobile;
    }

    public void setReceive_user(String receive_user) {
        this.receive_user = receive_user;
    }

    public String getShipping_company() {
        return shipping_company;
    }

    public void setShipping_company(String shipping_company) {
        this.shipping_company = shipping_company;
    }

    public String getReceive_user_mobile() {
        return receive_user_mobile;
    }

    public void setReceive_user_mobile(String receive_user_mobile) {
        this.receive_user_mobile = receive_user_mobile;
    }

    public String getReceive_address_telphone() {
        return receive_address_telphone;
    }

    public void setReceive_address_telphone(String receive_address_telphone) {
        this.receive_address_telphone = receive_address_telphone;
    }

    public String getReceive_address_province() {
        return receive_address_province;
    }

    public void setReceive_address_province(String receive_address_province) {
        this.receive_address_province = receive_address_province;
    }

    public String getReceive_address_city() {
        return receive_address_city;
    }

    public void setReceive_address_city(String receive_address_city) {
        this.receive_address_city = receive_address_city;
    }

    public String getReceive_address_county() {
        return receive_address_county;
    }

    public void setReceive_address_county(String receive_address_county) {
        this.receive_address_county = receive_address_county;
    }

    public String getReceive_address_detail() {
        return receive_address_detail;
    }

    public void setReceive_address_detail(String receive_address_detail) {
        this.receive_address_detail = receive_address_detail;
    }

    public String getReceive_address_zipcode() {
        return receive_address_zipcode;
    }

    public void setReceive_address_zipcode(String receive_address_zipcode) {
        this.receive_address_zipcode = receive_address_zipcode;
    }

    public String getReceive_address_id() {
        return receive_address_id;
    }

    public void setReceive_address_id(String receive_address_id) {
        this.receive_address_id = receive_address_id;
    }

    /**
     * Returns addressHead as stored; it is not built from receive_address_province, city and
     * county, so updating those parts leaves this value unchanged.
     */
    public String getAddressHead() {
        return addressHead;
    }

    public void setAddressHead(String addressHead) {
        this.addressHead = addressHead;
    }

    /**
     * The sample in the field comment is a text label with a unit inside it, so treat the value as
     * display text rather than parse it as a number.
     */
    public String getWupin_weight() {
        return wupin_weight;
    }

    public void setWupin_weight(String wupin_weight) {
        this.wupin_weight = wupin_weight;
    }

    public String getArticleInfo() {
        return articleInfo;
    }

    public void setArticleInfo(String articleInfo) {
        this.articleInfo = articleInfo;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Returned as text exactly as bound; this class defines no set of allowed channel values.
     */
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Returns the flag as text; test it by string comparison, and a null means the key was absent.
     */
    public String getNeed_pay() {
        return need_pay;
    }

    public void setNeed_pay(String need_pay) {
        this.need_pay = need_pay;
    }

    /**
     * The sample value is the text "false"; Boolean.parseBoolean turns it into false and also maps
     * null or any text other than "true", ignoring case, to false.
     */
    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    /**
     * Times stay as raw strings with no parsing or time-zone handling here; the format is whatever
     * the reply sent.
     */
    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * Like create_time, this is compared as text only; ordering by it matches time order only when
     * every value shares one fixed-width format.
     */
    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /**
     * Because an empty price arrives as the "no" text noted on the field,
     * Double.parseDouble(getPrice()) would throw NumberFormatException for it; check for that
     * text, and for null, before parsing.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Its empty value is "0", which parses cleanly, so a zero amount and an empty one become
     * indistinguishable after parsing, while a null still needs its own check.
     */
    public String getReal_pay() {
        return real_pay;
    }

    public void setReal_pay(String real_pay) {
        this.real_pay = real_pay;
    }

    /**
     * Shares real_pay's "0" empty value, so the same caveat holds: after parsing, empty and zero
     * look alike.
     */
    public String getPacket_money() {
        return packet_money;
    }

    public void setPacket_money(String packet_money) {
        this.packet_money = packet_money;
    }
}
