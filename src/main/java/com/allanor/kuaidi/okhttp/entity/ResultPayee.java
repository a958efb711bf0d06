/*
 * Single-field Jackson bean holding the payee's realname; it is null when the reply lacks that
 * key.
 */
package com.allanor.kuaidi.okhttp.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 收款人（快递员）信息，支付界面显示
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultPayee {

    private String realname;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }
}
