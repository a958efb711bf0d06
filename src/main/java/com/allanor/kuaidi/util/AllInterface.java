/*
 * Looks up express brand names and hotline numbers by brand code, using a table parsed once from
 * resources. It also cleans up outlet phone strings and keeps a flag for whether the main screen
 * is running.
 */
package com.allanor.kuaidi.util;

import android.content.Context;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 快递品牌代码对应的名称与客服电话。品牌表是 R.array.express_brand，每项为
 * "名称-代码-客服电话"（与品牌列表同一份；电话可以含 "-"，没有电话的品牌只写 "名称-代码"）。
 */
public class AllInterface {

	/** 主界面（SlidingMenuActivity）在 onCreate 置 true、onDestroy 置 false */
	public static boolean mainActivityRunning = false;

	private static Map<String, String[]> brands;

	/** 品牌代码对应的名称，未知代码返回空串 */
	public static String getExpressNoStr(String code) {
		String[] brand = getBrands().get(code);
		return brand == null ? "" : brand[0];
	}

	/** 品牌代码对应的客服电话，没有时返回空串 */
	public static String getExpressCall(String code) {
		String[] brand = getBrands().get(code);
		return brand == null ? "" : brand[1];
	}

	/**
	 * 网点电话可能写了多个号码（逗号、分号、斜杠、顿号分隔），取第一个，并去掉数字、"+"、"-" 以外的字符（含空格）。
	 */
	public static String formatCall(String call) {
		if (call == null) {
			return "";
		}
		// For " 0571-1234 / 5678" the split gives " 0571-1234 " and " 5678", and the first yields
		// "0571-1234". Parts that end up empty after filtering are skipped.
		for (String part : call.split("[,，;；/、]+")) {
			String number = part.replaceAll("[^0-9+\\-]", "");
			if (number.length() > 0) {
				return number;
			}
		}
		return "";
	}

	/** 主界面是否在运行 */
	public static boolean isRunningMainActivity(Context context) {
		// The context is not used; only the static flag is read.
		return mainActivityRunning;
	}

	/**
	 * Synchronized, so concurrent first calls parse the resource array only once.
	 */
	private static synchronized Map<String, String[]> getBrands() {
		if (brands == null) {
			brands = parseBrands(BaseApplication.getInstance().getResources()
					.getStringArray(R.array.express_brand));
		}
		return brands;
	}

	/** 每项 "名称-代码[-电话]" 解析为 代码 -> {名称, 电话} */
	static Map<String, String[]> parseBrands(String[] entries) {
		Map<String, String[]> map = new HashMap<String, String[]>();
		for (String entry : entries) {
			if (entry == null || !entry.contains("-")) {
				continue;
			}
			// The limit of 3 keeps later dashes in the phone, so "A-b-400-1-2" gives "A", "b" and
			// "400-1-2". A repeated code overwrites the earlier entry.
			String[] parts = entry.split("-", 3);
			String phone = parts.length > 2 ? parts[2].trim() : "";
			map.put(parts[1].trim(), new String[] { parts[0].trim(), phone });
		}
		return map;
	}
}
