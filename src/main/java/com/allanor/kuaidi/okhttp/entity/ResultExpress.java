/*
 * Holds one parsed shipment-tracking reply, grouping its sections into static nested beans for
 * elapsed time, status, exception flag, shop and delivery details, plus two top-level values. It
 * is laid out for Jackson binding through public setters and nested bean types, with the
 * ignore-unknown annotation letting extra top-level keys pass without failing. The beans share no
 * state; each is a plain holder whose fields stay null, or 0 for ints, when its key is absent.
 * Reads must guard each section reference against null, since a reply missing a section leaves it
 * unset.
 */
package com.allanor.kuaidi.okhttp.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The ignore applies only to this outer class; the nested beans carry no such annotation, so
 * unknown keys inside a section are handled by however the mapper is configured.
 */
@JsonIgnoreProperties(ignoreUnknown = true )
public class ResultExpress {

    /**
     * With Jackson's default naming the accessor names, not these capitalised field names, set the
     * bound keys, so getElapsedTime yields the key elapsedTime and renaming an accessor changes
     * the mapping.
     */
    private ElapsedTimeBean ElapsedTime;
    /**
     * GetStatus and GetException follow the same rule; their getters getGetStatus and
     * getGetException yield keys that begin with a lowercase get.
     */
    private GetStatusBean GetStatus;
    private GetExceptionBean GetException;
    /**
     * collect_shop_name :
     * collect_home_shop_id :
     * collect_shop_id :
     * deliver_shop_name :
     * deliver_home_shop_id :
     * deliver_shop_id :
     */

    private ShopBean shop;
    /**
     * deliver_shop_name :
     * deliver_home_shop_id :
     * deliver_shop_phone :
     * courier :
     * courier_phone :
     * deliver_shop_isReg : 0
     * courier_isReg : 0
     * isHasVas : 0
     * isHasLatestLocation : 0
     */

    private DeliverBean deliver;
    /**
     * Plain string kept exactly as received; nothing in this class parses or checks it.
     */
    private String shixiao;
    /**
     * Stays null when the key is missing, so check for null before iterating; an empty list and an
     * absent key are different results.
     */
    private List<String> GetWuliu_phone;

    public ElapsedTimeBean getElapsedTime() {
        return ElapsedTime;
    }

    public void setElapsedTime(ElapsedTimeBean ElapsedTime) {
        this.ElapsedTime = ElapsedTime;
    }

    public GetStatusBean getGetStatus() {
        return GetStatus;
    }

    public void setGetStatus(GetStatusBean GetStatus) {
        this.GetStatus = GetStatus;
    }

    public GetExceptionBean getGetException() {
        return GetException;
    }

    public void setGetException(GetExceptionBean GetException) {
        this.GetException = GetException;
    }

    public ShopBean getShop() {
        return shop;
    }

    public void setShop(ShopBean shop) {
        this.shop = shop;
    }

    public DeliverBean getDeliver() {
        return deliver;
    }

    public void setDeliver(DeliverBean deliver) {
        this.deliver = deliver;
    }

    public String getShixiao() {
        return shixiao;
    }

    public void setShixiao(String shixiao) {
        this.shixiao = shixiao;
    }

    /**
     * With Jackson's default naming this accessor pair yields the key getWuliu_phone, starting
     * lowercase, rather than the field's capitalised spelling.
     */
    public List<String> getGetWuliu_phone() {
        return GetWuliu_phone;
    }

    public void setGetWuliu_phone(List<String> GetWuliu_phone) {
        this.GetWuliu_phone = GetWuliu_phone;
    }

    /**
     * Static so Jackson can create it without an outer ResultExpress instance; every nested bean
     * in this class is static for the same reason.
     */
    public static class ElapsedTimeBean {

        private String start_area;
        private String current_area;
        /**
         * An int, so a missing key reads as 0 and cannot be told apart from a real zero; this
         * class fixes no unit for it.
         */
        private int elapsed_time;

        public String getStart_area() {
            return start_area;
        }


        public void setStart_area(String start_area) {
            this.start_area = start_area;
        }

        public String getCurrent_area() {
            return current_area;
        }

        public void setCurrent_area(String current_area) {
            this.current_area = current_area;
        }

        public int getElapsed_time() {
            return elapsed_time;
        }

        public void setElapsed_time(int elapsed_time) {
            this.elapsed_time = elapsed_time;
        }
    }

    /**
     * The sample in the field comment shows status as readable text rather than a numeric code, so
     * callers compare it as a string.
     */
    public static class GetStatusBean {
        /**
         * status : 已录入未发货的订单
         * name :
         * position : 无
         * record :
         */

        private String status;
        private String name;
        private String position;
        private String record;

        public String getRecord() {
            return record;
        }

        public void setRecord(String record) {
            this.record = record;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Single int flag; as with elapsed_time, an absent key and an explicit 0 both read as 0.
     */
    public static class GetExceptionBean {
        /**
         * exception : 0
         */

        private int exception;

        public int getException() {
            return exception;
        }

        public void setException(int exception) {
            this.exception = exception;
        }
    }

    /**
     * Collect and deliver sides each have a name, a home shop id and a shop id, all strings, so
     * ids compare with equals rather than numerically.
     */
    public static class ShopBean {
        private String collect_shop_name;
        private String collect_home_shop_id;
        private String collect_shop_id;
        /**
         * These deliver fields repeat names found in DeliverBean; the two beans are bound from
         * separate sections and nothing here keeps them in step, so they may differ or one may be
         * null.
         */
        private String deliver_shop_name;
        private String deliver_home_shop_id;
        private String deliver_shop_id;

        public String getCollect_shop_id() {
            return collect_shop_id;
        }

        public void setCollect_shop_id(String collect_shop_id) {
            this.collect_shop_id = collect_shop_id;
        }

        public String getCollect_home_shop_id() {
            return collect_home_shop_id;
        }

        public void setCollect_home_shop_id(String collect_home_shop_id) {
            this.collect_home_shop_id = collect_home_shop_id;
        }

        public String getCollect_shop_name() {
            return collect_shop_name;
        }

        public void setCollect_shop_name(String collect_shop_name) {
            this.collect_shop_name = collect_shop_name;
        }

        public String getDeliver_shop_name() {
            return deliver_shop_name;
        }

        public void setDeliver_shop_name(String deliver_shop_name) {
            this.deliver_shop_name = deliver_shop_name;
        }

        public String getDeliver_home_shop_id() {
            return deliver_home_shop_id;
        }

        public void setDeliver_home_shop_id(String deliver_home_shop_id) {
            this.deliver_home_shop_id = deliver_home_shop_id;
        }

        public String getDeliver_shop_id() {
            return deliver_shop_id;
        }

        public void setDeliver_shop_id(String deliver_shop_id) {
            this.deliver_shop_id = deliver_shop_id;
        }
    }

    /**
     * Delivery-side details: deliver shop and courier contacts plus four flag strings. Its first
     * two fields share names with ShopBean's deliver fields but are bound separately.
     */
    public static class DeliverBean {
        private String deliver_shop_name;
        private String deliver_home_shop_id;
        private String deliver_shop_phone;
        private String courier;
        private String courier_phone;
        /**
         * The flag fields below are strings, not booleans, so test them with "1".equals(value),
         * which also treats a null from a missing key as not set.
         */
        private String deliver_shop_isReg; // 1 表示平台已注册网点，0 表示未注册的网点
        private String courier_isReg; // 1 表示平台中已经注册的快递员
        private String isHasVas; //表示是否有增值服务 0 表示没有  1表示有 如果是1の需要去用快递号获取对应的增值服务情况
        private String isHasLatestLocation; //表示快递员位置是否更新 0表示没有  1表示有 如果是1の需要去用快递号获得该单的位置

        public String getDeliver_shop_name() {
            return deliver_shop_name;
        }

        public void setDeliver_shop_name(String deliver_shop_name) {
            this.deliver_shop_name = deliver_shop_name;
        }

        public String getDeliver_home_shop_id() {
            return deliver_home_shop_id;
        }

        public void setDeliver_home_shop_id(String deliver_home_shop_id) {
            this.deliver_home_shop_id = deliver_home_shop_id;
        }

        public String getDeliver_shop_phone() {
            return deliver_shop_phone;
        }

        public void setDeliver_shop_phone(String deliver_shop_phone) {
            this.deliver_shop_phone = deliver_shop_phone;
        }

        public String getCourier() {
            return courier;
        }

        public void setCourier(String courier) {
            this.courier = courier;
        }

        public String getCourier_phone() {
            return courier_phone;
        }

        public void setCourier_phone(String courier_phone) {
            this.courier_phone = courier_phone;
        }

        public String getDeliver_shop_isReg() {
            return deliver_shop_isReg;
        }

        public void setDeliver_shop_isReg(String deliver_shop_isReg) {
            this.deliver_shop_isReg = deliver_shop_isReg;
        }

        public String getCourier_isReg() {
            return courier_isReg;
        }

        public void setCourier_isReg(String courier_isReg) {
            this.courier_isReg = courier_isReg;
        }

        public String getIsHasVas() {
            return isHasVas;
        }

        public void setIsHasVas(String isHasVas) {
            this.isHasVas = isHasVas;
        }

        public String getIsHasLatestLocation() {
            return isHasLatestLocation;
        }

        public void setIsHasLatestLocation(String isHasLatestLocation) {
            this.isHasLatestLocation = isHasLatestLocation;
        }
    }
}
