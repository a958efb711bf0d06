/*
 * Carries the single express_rand string from a reply; other keys are skipped by the
 * ignore-unknown annotation.
 */
package com.allanor.kuaidi.okhttp.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultOrderAddExpressNo {

    private String express_rand;

    public String getExpress_rand() {
        return express_rand;
    }

    public void setExpress_rand(String express_rand) {
        this.express_rand = express_rand;
    }
}
