/*
 * Holds the raw status string from the reply; this class gives its values no meaning.
 */
package com.allanor.kuaidi.okhttp.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 实名认证审核状态
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultRealnameStatus {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
