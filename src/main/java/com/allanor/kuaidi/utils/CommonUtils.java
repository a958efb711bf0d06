/*
 * Same test as Utility.isBlank: null or whitespace-only text is blank.
 */
package com.allanor.kuaidi.utils;

/**
 * 通用判断
 */
public class CommonUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
