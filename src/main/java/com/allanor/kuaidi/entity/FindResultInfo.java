package com.allanor.kuaidi.entity;

import android.text.SpannableStringBuilder;

/**
 * One row of a parcel's trace. span, when set, is shown instead of content.
 * isShow_position stays -1 except on the row that carries the courier's action buttons.
 */
public class FindResultInfo {
	private String date;
	private String time;
	private String content;
	private SpannableStringBuilder span;
	private int isShow_position = -1;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public SpannableStringBuilder getSpan() {
		return span;
	}

	public void setSpan(SpannableStringBuilder span) {
		this.span = span;
	}

	public int getIsShow_position() {
		return isShow_position;
	}

	public void setIsShow_position(int isShow_position) {
		this.isShow_position = isShow_position;
	}
}
