/*
 * Finds the lowercase pinyin initial of a Han character: EXTRA pairs are checked first, otherwise
 * the GB2312 bytes become a row-column code whose SEC_POS segment picks a letter from LETTERS.
 * getSelling maps whole strings, getAlpha reduces a label to A–Z or "#", and sortData orders
 * SortModel items by that label.
 */
package com.allanor.kuaidi.util;

import com.allanor.kuaidi.entity.SortModel;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 汉字转拼音首字母，用于城市、品牌的 A–Z 列表。一级汉字按 GB2312 区位码的拼音分段取首字母；
 * 少数二级汉字和多音字（城市名里常见的）单独列出。
 */
public class CharacterParser {

	/** 一级汉字各首字母起始的区位码，最后一个是一级汉字的结束 */
	private static final int[] SEC_POS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594,
			2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684,
			4925, 5249, 5590 };
	/**
	 * One letter per SEC_POS segment, so LETTERS must stay exactly one entry shorter than SEC_POS,
	 * because firstLetter reads SEC_POS[i + 1].
	 */
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	/** 字与首字母成对：二级汉字及要按城市读音的多音字 */
	private static final String EXTRA = "亳b衢q漯l濮p儋d泸l阆l婺w嵊s溧l醴l耒l汨m邳p莒j邛q崃l岑c莞g昊h怡y重c";

	private static CharacterParser instance;

	public static CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/** 每个汉字换成拼音首字母（小写），其他字符不变 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			char letter = firstLetter(c);
			// A result of 0 means no initial was found, so digits, Latin letters and unmatched
			// characters are copied unchanged.
			sb.append(letter != 0 ? letter : c);
		}
		return sb.toString();
	}

	/** A–Z 原样返回，其他返回 "#" */
	public String getAlpha(String str) {
		if (str != null && str.matches("[A-Z]")) {
			return str;
		}
		return "#";
	}

	/** 按索引字母排序，"#" 排在最后；同一字母内保持原顺序（字母标签在前） */
	public void sortData(List<? extends SortModel> list) {
		Collections.sort(list, new Comparator<SortModel>() {
			@Override
			public int compare(SortModel a, SortModel b) {
				String la = a.getSortLetters();
				String lb = b.getSortLetters();
				boolean ha = "#".equals(la);
				boolean hb = "#".equals(lb);
				if (ha || hb) {
					return ha == hb ? 0 : (ha ? 1 : -1);
				}
				return la.compareTo(lb);
			}
		});
	}

	char firstLetter(char c) {
		if (c < 0x4E00 || c > 0x9FA5) {
			return 0;
		}
		int extra = EXTRA.indexOf(c);
		if (extra >= 0) {
			return EXTRA.charAt(extra + 1);
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		if (bytes.length < 2) {
			return 0;
		}
		// Subtracting 160 from each byte gives the row and column. For example, bytes 0xB0, 0xA1
		// give 16 * 100 + 1 = 1601, the first SEC_POS entry, so the letter is 'a'.
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < LETTERS.length(); i++) {
			// Segments are half-open, and a code outside every segment yields 0.
			if (code >= SEC_POS[i] && code < SEC_POS[i + 1]) {
				return LETTERS.charAt(i);
			}
		}
		return 0;
	}
}
