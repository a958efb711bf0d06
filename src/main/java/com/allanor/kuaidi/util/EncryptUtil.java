package com.allanor.kuaidi.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 网页 cookie 里的 session_id 编码：UTF-8 字节的 URL 安全 Base64（不换行、不补 "="），可直接放进 cookie。
 */
public class EncryptUtil {

	public static String encrypt(String str) {
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"),
					Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
