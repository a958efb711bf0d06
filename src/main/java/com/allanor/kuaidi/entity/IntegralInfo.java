/*
 * One points record: the amount, when it was earned and where it came from, all kept as text.
 */
package com.allanor.kuaidi.entity;

public class IntegralInfo {
	private String integral;// 积分
	private String time;
	private String type;// 积分来源

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
