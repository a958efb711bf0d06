/*
 * Jackson bean for the courier search reply, holding username, brand and realname as strings.
 * Unknown keys are ignored and absent ones stay null.
 */
package com.allanor.kuaidi.okhttp.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 按手机号查到的快递员
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultSearchCourier {

    private String username;
    /**
     * Plain text; this class does not check it against any list of brands.
     */
    private String brand;
    private String realname;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }
}
