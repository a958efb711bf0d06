/*
 * Holds one microtask's fields as plain strings. Serializable lets a whole task travel between
 * screens as an Intent extra. No field is checked or converted, so numbers and flags reach readers
 * exactly as the server wrote them.
 */
package com.allanor.kuaidi.entity;

import java.io.Serializable;

/**
 * A microtask as the server's retArr lists it; field names are the JSON keys.
 */
public class MicrotaskingInfo implements HttpResultInterface, Serializable {
	private String id;// 微任务ID
	private String mission;// 任务内容
	private String send;// 寄件地址
	private String receive;// 收件地址
	private String shop_name;
	/**
	 * Text, not a number, so a reader must parse it before doing any arithmetic.
	 */
	private String reward;// 奖励
	private String reward_type;// 奖励发放类型
	private String pay_first;// 是否点布吗
	/**
	 * Kept as the server's raw state string; this class gives it no meaning.
	 */
	private String state;
	private String wduser_mobile;// 微店主手机号
	/**
	 * Picture reference as sent by the server; it may be null when the server omits it.
	 */
	private String pic;
	/**
	 * Creation time as text; no date parsing happens here.
	 */
	private String create_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMission() {
		return mission;
	}

	public void setMission(String mission) {
		this.mission = mission;
	}

	public String getSend() {
		return send;
	}

	public void setSend(String send) {
		this.send = send;
	}

	public String getReceive() {
		return receive;
	}

	public void setReceive(String receive) {
		this.receive = receive;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getReward_type() {
		return reward_type;
	}

	public void setReward_type(String reward_type) {
		this.reward_type = reward_type;
	}

	public String getPay_first() {
		return pay_first;
	}

	public void setPay_first(String pay_first) {
		this.pay_first = pay_first;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getWduser_mobile() {
		return wduser_mobile;
	}

	public void setWduser_mobile(String wduser_mobile) {
		this.wduser_mobile = wduser_mobile;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
