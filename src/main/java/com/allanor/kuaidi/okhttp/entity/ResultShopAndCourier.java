/*
 * Jackson bean with three lists, collect, deliver and question, that share one entry type,
 * DateBean. Each list is null if its key is missing and empty if the server sends an empty array.
 */
package com.allanor.kuaidi.okhttp.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 单号的取件、派件和异常快递员/网点
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultShopAndCourier {

    private List<DateBean> collect;
    private List<DateBean> deliver;
    private List<DateBean> question;

    public List<DateBean> getCollect() {
        return collect;
    }

    public void setCollect(List<DateBean> collect) {
        this.collect = collect;
    }

    public List<DateBean> getDeliver() {
        return deliver;
    }

    public void setDeliver(List<DateBean> deliver) {
        this.deliver = deliver;
    }

    public List<DateBean> getQuestion() {
        return question;
    }

    public void setQuestion(List<DateBean> question) {
        this.question = question;
    }

    /**
     * Static nested so that Jackson can build it on its own. All four fields, including id and
     * phone, are strings, so leading zeros in a phone number survive.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DateBean {

        private String id;
        private String name;
        private String phone;
        /**
         * Carried as the server's text; nothing in this class maps it to a kind.
         */
        private String type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
