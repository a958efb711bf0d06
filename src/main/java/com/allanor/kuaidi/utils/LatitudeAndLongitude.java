package com.allanor.kuaidi.utils;

/**
 * 保存的纬度、经度（字符串，未定位时为空串）
 */
public class LatitudeAndLongitude {
    private String latitude;
    private String longitude;

    public LatitudeAndLongitude(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
