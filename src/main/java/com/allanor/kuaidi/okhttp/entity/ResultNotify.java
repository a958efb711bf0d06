/*
 * Holds an sms_ivr status string and an int liuyan count, which reads 0 when absent; unlike
 * sibling entities it lacks an ignore-unknown annotation.
 */
package com.allanor.kuaidi.okhttp.entity;

/**
 * 开启和关闭短信和留言通知
 */
public class ResultNotify {

    /**
     * success
     */
    private String sms_ivr;

    public String getSms_ivr() {
        return sms_ivr;
    }

    public void setSms_ivr(String sms_ivr) {
        this.sms_ivr = sms_ivr;
    }

    /**
     * 留言条数
     */
    private int liuyan;

    public int getLiuyan() {
        return liuyan;
    }

    public void setLiuyan(int liuyan) {
        this.liuyan = liuyan;
    }
}
