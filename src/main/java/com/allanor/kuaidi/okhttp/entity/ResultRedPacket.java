/*
 * Jackson bean wrapping the red-packet list reply. Its single list key becomes RedPacketInfo
 * objects, and the list is null if the key is absent.
 */
package com.allanor.kuaidi.okhttp.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 红包列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultRedPacket {

    private List<RedPacketInfo> list;

    public List<RedPacketInfo> getList() {
        return list;
    }

    public void setList(List<RedPacketInfo> list) {
        this.list = list;
    }

    /**
     * Serializable so that a single entry can be put into an Intent or Bundle as an extra; the
     * wrapper class is not. No serialVersionUID is declared, so the JVM computes one from the
     * class shape.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RedPacketInfo implements Serializable {

        /**
         * Kept as text, so any arithmetic on amounts has to parse it first.
         */
        private String money;
        private String rp_name;
        private String close_time;
        private String desc;
        private String state;

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getRp_name() {
            return rp_name;
        }

        public void setRp_name(String rp_name) {
            this.rp_name = rp_name;
        }

        public String getClose_time() {
            return close_time;
        }

        public void setClose_time(String close_time) {
            this.close_time = close_time;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
