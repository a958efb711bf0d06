/*
 * Holds a summary of one order: a subset of the detail record's fields plus order_state_cname, all
 * as strings with plain accessors. The ignore-unknown annotation lets it bind a reply that carries
 * more keys than it declares, keeping only these.
 */
package com.allanor.kuaidi.okhttp.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 订单信息实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultOrderInfo {
    private String order_number;
    private String order_state;
    private String express_number;
    private String express_rand;
    /**
     * The mobile fields are plain text, so any spaces or prefixes stay exactly as the reply sent
     * them.
     */
    private String send_user_mobile;
    private String counterman_mobile;
    private String counterman_name;
    private String express_shop_id;
    private String express_shop_name;
    private String receive_user;
    private String receive_user_mobile;
    // 11	C2C,12	C2S,13	热点	20	S2C   16	热店信息 22 小管家
    private String channel;
    /**
     * create_time stays a raw string; sorting orders by it compares text, which matches time order
     * only when every value shares one fixed-width format.
     */
    private String create_time;
    /**
     * order_state_cname is read as its own key; nothing in this class derives it from order_state,
     * so the two can disagree.
     */
    private String order_state_cname;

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

    public String getSend_user_mobile() {
        return send_user_mobile;
    }

    public void setSend_user_mobile(String send_user_mobile) {
        this.send_user_mobile = send_user_mobile;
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

    public void setReceive_user(String receive_user) {
        this.receive_user = receive_user;
    }

    public String getReceive_user_mobile() {
        return receive_user_mobile;
    }

    public void setReceive_user_mobile(String receive_user_mobile) {
        this.receive_user_mobile = receive_user_mobile;
    }

    /**
     * Channel codes are strings, so match them as text, for example "11".equals(getChannel()); an
     * int comparison would need Integer.parseInt, which throws on null or non-numeric input.
     */
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getOrder_state_cname() {
        return order_state_cname;
    }

    public void setOrder_state_cname(String order_state_cname) {
        this.order_state_cname = order_state_cname;
    }
}
