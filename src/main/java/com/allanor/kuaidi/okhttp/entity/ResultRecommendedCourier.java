package com.allanor.kuaidi.okhttp.entity;

/**
 * 标记接口
 */
public interface ResultRecommendedCourier {
}
