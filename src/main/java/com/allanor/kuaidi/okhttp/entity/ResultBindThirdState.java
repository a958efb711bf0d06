/*
 * Jackson fills the three flags weixin, qq and weibo from keys of the same names. Unknown keys are
 * ignored, and a missing key leaves its flag null.
 */
package com.allanor.kuaidi.okhttp.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 第三方账号绑定状态，"1"为已绑定
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultBindThirdState {

    private String weixin;
    private String qq;
    private String weibo;

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeibo() {
        return weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }
}
