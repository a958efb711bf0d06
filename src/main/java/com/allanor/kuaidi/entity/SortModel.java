package com.allanor.kuaidi.entity;

import java.io.Serializable;

/**
 * Base of the rows shown in an A-Z index list: sortLetters is the row's index letter (or the
 * letter header's own text).
 */
public class SortModel implements Serializable {
	private String sortLetters;// 显示数据拼音的首字母

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
