/*
 * Serializable holder for one liuyan entry: target, tracking number, brand, type, speaker id and
 * role, content and mix_content, content type, time, nrCount, shop, and courier name. Every value
 * is a String that starts empty, with plain getters and setters. The class is also typed as
 * HttpResultInterface.
 */
package com.allanor.kuaidi.entity;

import java.io.Serializable;

public class LiuyanInfo implements HttpResultInterface, Serializable {
    /**
     * Fixed at 1, so serialized copies still read after fields change. A field absent from the
     * stream comes back null, not "", because field initializers do not run during
     * deserialization.
     */
    private static final long serialVersionUID = 1L;
    private String target_id = ""; //留言发送对象id
    private String exp_no = "";//物流单号
    private String brand = "";
    private String liuyan_type = "";//留言类型
    private String speaker_role = "";//创建人角色
    private String speaker_id = "";//留言人用户ID
    private String content = "";
    /**
     * content and mix_content are independent strings, so setting one leaves the other unchanged.
     */
    private String mix_content = "";
    private String content_type = "";//内容类型
    /**
     * Kept as a plain string, with no time format parsed or enforced.
     */
    private String speak_time = "";//留言时间
    /**
     * Kept as text like the rest; nothing here parses or checks it, so it may be empty.
     */
    private String nrCount = "";
    private String shop_id = "";
    private String shop_name = "";
    private String courier_name = "";//留言人姓名

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getSpeak_time() {
        return speak_time;
    }

    public void setSpeak_time(String speak_time) {
        this.speak_time = speak_time;
    }
    /**
     * Same as the implicit default constructor: all fields stay at their empty-string defaults.
     */
    public LiuyanInfo() {
        super();
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getExp_no() {
        return exp_no;
    }

    public void setExp_no(String exp_no) {
        this.exp_no = exp_no;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getLiuyan_type() {
        return liuyan_type;
    }

    public void setLiuyan_type(String liuyan_type) {
        this.liuyan_type = liuyan_type;
    }

    public String getSpeaker_role() {
        return speaker_role;
    }

    public void setSpeaker_role(String speaker_role) {
        this.speaker_role = speaker_role;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getSpeaker_id() {
        return speaker_id;
    }

    public void setSpeaker_id(String speaker_id) {
        this.speaker_id = speaker_id;
    }

    public String getNrCount() {
        return nrCount;
    }

    public void setNrCount(String nrCount) {
        this.nrCount = nrCount;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getCourier_name() {
        return courier_name;
    }

    public void setCourier_name(String courier_name) {
        this.courier_name = courier_name;
    }

    public String getMix_content() {
        return mix_content;
    }

    public void setMix_content(String mix_content) {
        this.mix_content = mix_content;
    }
}
