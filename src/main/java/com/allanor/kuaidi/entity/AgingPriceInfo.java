/*
 * Holds a price quote: brand, first-weight and continued-weight prices, a shop id, a days value,
 * and a list of AgingInfo days/percent pairs. Every value is a String, and nothing is computed
 * here.
 */
package com.allanor.kuaidi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AgingPriceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String brand;
    private String shouZhong;//首重价格
    private String xuZhong;//续重价格
    private String homeShopId;
    private String days;
    /**
     * Declared as ArrayList, which is Serializable, so the list is written out with the object; it
     * stays null until setShixiaoList is called.
     */
    private ArrayList<AgingInfo> shixiaoList;//时效列表

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getShouZhong() {
        return shouZhong;
    }

    public void setShouZhong(String shouZhong) {
        this.shouZhong = shouZhong;
    }

    public String getXuZhong() {
        return xuZhong;
    }

    public void setXuZhong(String xuZhong) {
        this.xuZhong = xuZhong;
    }

    public String getHomeShopId() {
        return homeShopId;
    }

    public void setHomeShopId(String homeShopId) {
        this.homeShopId = homeShopId;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public ArrayList<AgingInfo> getShixiaoList() {
        return shixiaoList;
    }

    public void setShixiaoList(ArrayList<AgingInfo> shixiaoList) {
        this.shixiaoList = shixiaoList;
    }

    /**
     * Static, so serializing an entry carries no reference to an outer AgingPriceInfo; its two
     * public fields have no accessors.
     */
    public static class AgingInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String days;
        public String percent;
    }
}
