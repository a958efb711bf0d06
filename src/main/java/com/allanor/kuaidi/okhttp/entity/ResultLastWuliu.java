/*
 * A two-string Jackson bean read from the last_wuliu reply. Both strings stay packed exactly as
 * the server sent them, and splitting their separators is left to the caller.
 */
package com.allanor.kuaidi.okhttp.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 单号的最后一条物流：s 为 "code-no#:#状态"，desc 为 "code-no#:#时间 描述"，各条以 "#,#" 分隔
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultLastWuliu {

    private String s;
    private String desc;

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
