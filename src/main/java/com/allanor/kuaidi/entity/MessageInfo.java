/*
 * Serializable holder for one message record, grouped into the message itself (ids, tracking
 * numbers, brand, speaker, content, time, shop, user and contact details), voice length, exception
 * id and reason, and the wd_ and ywy_ people's names and phones. Every value is a String that
 * starts empty, with a getter and setter each, and nothing is validated or derived. The class is
 * also typed as HttpResultInterface.
 */
package com.allanor.kuaidi.entity;

import java.io.Serializable;

public class MessageInfo implements HttpResultInterface, Serializable {
    /**
     * Fixed at 1, so older serialized copies stay readable after fields are added. A field missing
     * from such a stream ends up null rather than "", since initializers are skipped on
     * deserialization.
     */
    private static final long serialVersionUID = 1L;
    // -----------------留言部分-------------------
    private String lyid = ""; // 留言ID
    private String ldid = ""; // 留言历史ID
    /**
     * exp_no and exp_dh are two separate strings with their own accessors, and the class never
     * copies or compares one to the other.
     */
    private String exp_no = "";// 物流单号
    private String exp_dh = "";
    private String brand = "";// 快递品牌
    private String speaker_id = "";// 留言人ID
    private String speaker_role = "";// 留言人角色
    private String content = "";// 留言内容
    private String content_type = "";// 内容类型
    /**
     * Kept as text; no time format is parsed or enforced.
     */
    private String speak_time = "";// 留言时间
    private String shop_name = "";
    private String shop_id = "";
    private String user_name = "";
    /**
     * user_mobile, user_tel and msg_mobile are three independent phone fields, and nothing here
     * picks one over another or checks their format.
     */
    private String user_mobile = "";//用户手机号
    private String user_tel="";//用户固定电话
    private String msg_address ="";//留言地址
    private String msg_mobile = "";//留言电话

    /**
     * This method is declared before voice_length and the later fields. Java ignores member order,
     * and every initializer is a constant, so the placement has no effect.
     */
    public String getMsg_mobile() {
        return msg_mobile;
    }

    public void setMsg_mobile(String msg_mobile) {
        this.msg_mobile = msg_mobile;
    }

    //------------------音频长度--------------
    private String  voice_length = "";//留言音频长度
    //------------------异常件留言详情-----------------
    private String exception_id = "";//异常单id
    private String exception_reason = "";//异常原因
    //-----------------微店主信息--------------------
    private String wd_account = "";//微店主账号
    private String wd_real_name = "";//微店主真实姓名
    private String wd_contact_mobile = "";//微店主手机号
    //----------------业务员信息---------------------
    private String ywy_user_name = "";//业务员用户名
    private String ywy_real_name = "";//业务员真实姓名
    private String ywy_mobile = "";//业务员用户手机号

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getLyid() {
        return lyid;
    }

    public void setLyid(String lyid) {
        this.lyid = lyid;
    }

    public String getLdid() {
        return ldid;
    }

    public void setLdid(String ldid) {
        this.ldid = ldid;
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

    public String getSpeaker_id() {
        return speaker_id;
    }

    public void setSpeaker_id(String speaker_id) {
        this.speaker_id = speaker_id;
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

    public String getSpeak_time() {
        return speak_time;
    }

    public void setSpeak_time(String speak_time) {
        this.speak_time = speak_time;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }


    public String getUser_tel(){
        return user_tel;
    }

    /**
     * Written on one line but works like the other setters, storing the value as given, null
     * included.
     */
    public void setUser_tel(String user_tel){this.user_tel = user_tel;}
    public String getVoice_length() {
        return voice_length;
    }

    public void setVoice_length(String voice_length) {
        this.voice_length = voice_length;
    }

    public String getException_id() {
        return exception_id;
    }

    public void setException_id(String exception_id) {
        this.exception_id = exception_id;
    }

    public String getException_reason() {
        return exception_reason;
    }

    public void setException_reason(String exception_reason) {
        this.exception_reason = exception_reason;
    }

    public String getWd_account() {
        return wd_account;
    }

    public void setWd_account(String wd_account) {
        this.wd_account = wd_account;
    }

    public String getWd_real_name() {
        return wd_real_name;
    }

    public void setWd_real_name(String wd_real_name) {
        this.wd_real_name = wd_real_name;
    }

    public String getWd_contact_mobile() {
        return wd_contact_mobile;
    }

    public void setWd_contact_mobile(String wd_contact_mobile) {
        this.wd_contact_mobile = wd_contact_mobile;
    }

    public String getYwy_user_name() {
        return ywy_user_name;
    }

    public void setYwy_user_name(String ywy_user_name) {
        this.ywy_user_name = ywy_user_name;
    }

    public String getYwy_real_name() {
        return ywy_real_name;
    }

    public void setYwy_real_name(String ywy_real_name) {
        this.ywy_real_name = ywy_real_name;
    }

    public String getYwy_mobile() {
        return ywy_mobile;
    }

    public void setYwy_mobile(String ywy_mobile) {
        this.ywy_mobile = ywy_mobile;
    }

    public String getMsg_address() {
        return msg_address;
    }

    public void setMsg_address(String msg_address) {
        this.msg_address = msg_address;
    }

    public String getExp_dh() {
        return exp_dh;
    }

    public void setExp_dh(String exp_dh) {
        this.exp_dh = exp_dh;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }
}
