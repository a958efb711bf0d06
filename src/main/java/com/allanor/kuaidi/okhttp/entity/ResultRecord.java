/*
 * Jackson bean for one page of query records: a cut_time string plus a list of DataBean entries,
 * each made of string fields. Unknown keys are ignored at both levels. A missing list stays null
 * rather than empty, so readers must check it before iterating.
 */
package com.allanor.kuaidi.okhttp.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 服务器查件记录的一页；cut_time 是下一页的起点
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultRecord {

    /**
     * Passed back as text; this class does not parse it as a time.
     */
    private String cut_time;
    /**
     * Null when the reply omits data; an empty JSON array gives an empty list.
     */
    private List<DataBean> data;

    public String getCut_time() {
        return cut_time;
    }

    public void setCut_time(String cut_time) {
        this.cut_time = cut_time;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static so that Jackson can create it without an outer ResultRecord instance; a non-static
     * inner class could not be deserialised.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean {

        /**
         * Keys here are camelCase, such as deliverNo, unlike the snake-case cut_time of the outer
         * object.
         */
        private String deliverNo;
        private String deliverCode;
        private String deliverName;
        private String status;
        private String note;
        private String time;
        private String fromChannel;

        public String getDeliverNo() {
            return deliverNo;
        }

        public void setDeliverNo(String deliverNo) {
            this.deliverNo = deliverNo;
        }

        public String getDeliverCode() {
            return deliverCode;
        }

        public void setDeliverCode(String deliverCode) {
            this.deliverCode = deliverCode;
        }

        public String getDeliverName() {
            return deliverName;
        }

        public void setDeliverName(String deliverName) {
            this.deliverName = deliverName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getFromChannel() {
            return fromChannel;
        }

        public void setFromChannel(String fromChannel) {
            this.fromChannel = fromChannel;
        }
    }
}
