/*
 * A serializable order record whose fields cover the courier, the express shop, sender and
 * receiver contacts, state and tracking text, and payment amounts, with a plain getter and setter
 * for each. It also implements HttpResultInterface. Most String fields start as "" so their
 * getters return an empty string until set. red_packet, need_pay and real_pay have no initializer
 * and read as null until set. The paid flag starts false.
 */
package com.allanor.kuaidi.entity;

import java.io.Serializable;

/**
 * Every field is independent: no setter updates or checks another, so keeping values consistent,
 * such as order_state with order_state_cname, is up to the caller.
 */
public class OrderInfo implements HttpResultInterface,Serializable
{

	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable after compatible changes.
	 * Incompatible field changes still break deserialization of old data.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The "" default means a freshly built order yields empty strings rather than null. A setter
	 * can still store null if passed one.
	 */
	private String order_number = "";
	private String counterman_id = "";
	private String counterman_name = "";
	private String counterman_mobile = "";
	private String express_shop_id = "";
	private String express_shop_name = "";
	private String express_shop_mobile = "";
	private String create_time = "";
	private String order_state = "";
	private String express_rand = "";
	private String channel = "";
	
	private String type = "";
	
	/**
	 * Tracking number as text, so leading zeros or letters are kept as given.
	 */
	private String express_number = "";
	private String transportation_status = "";
	//寄件人
	private String send_user = "";
	private String send_address = "";
	private String send_user_mobile = "";
	//收件人
	private String receive_user = "";
	private String receive_address = "";
	private String receive_user_mobile = "";
	private String note = "";

	/**
	 * Stored separately from order_state. Nothing here derives one from the other.
	 */
	private String order_state_cname = "";	
	/**
	 * Kept as a string like create_time, with no format or ordering checked.
	 */
	private String deal_time = "";	
	//是否支付成功
	private boolean isPay = false;
	//优惠券
	private String red_packet;	
	//原价
	private String need_pay;	
	//现价
	private String real_pay;	
	
	
	
	public String getOrder_number() {
		return order_number;
	}
	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
	public String getCounterman_id() {
		return counterman_id;
	}
	public void setCounterman_id(String counterman_id) {
		this.counterman_id = counterman_id;
	}
	public String getCounterman_name() {
		return counterman_name;
	}
	public void setCounterman_name(String counterman_name) {
		this.counterman_name = counterman_name;
	}
	public String getCounterman_mobile() {
		return counterman_mobile;
	}
	public void setCounterman_mobile(String counterman_mobile) {
		this.counterman_mobile = counterman_mobile;
	}
	
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getOrder_state() {
		return order_state;
	}
	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}
	public String getSend_user_mobile() {
		return send_user_mobile;
	}
	public void setSend_user_mobile(String send_user_mobile) {
		this.send_user_mobile = send_user_mobile;
	}
	public String getExpress_rand() {
		return express_rand;
	}
	public void setExpress_rand(String express_rand) {
		this.express_rand = express_rand;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getExpress_number() {
		return express_number;
	}
	public void setExpress_number(String express_number) {
		this.express_number = express_number;
	}
	public String getTransportation_status() {
		return transportation_status;
	}
	public void setTransportation_status(String transportation_status) {
		this.transportation_status = transportation_status;
	}
	public String getSend_address() {
		return send_address;
	}
	public void setSend_address(String send_address) {
		this.send_address = send_address;
	}
	
	public String getOrder_state_cname() {
		return order_state_cname;
	}
	public void setOrder_state_cname(String order_state_cname) {
		this.order_state_cname = order_state_cname;
	}
	
	public String getExpress_shop_id() {
		return express_shop_id;
	}
	public void setExpress_shop_id(String express_shop_id) {
		this.express_shop_id = express_shop_id;
	}
	public String getExpress_shop_name() {
		return express_shop_name;
	}
	public void setExpress_shop_name(String express_shop_name) {
		this.express_shop_name = express_shop_name;
	}
	public String getSend_user() {
		return send_user;
	}
	public void setSend_user(String send_user) {
		this.send_user = send_user;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getDeal_time() {
		return deal_time;
	}
	public void setDeal_time(String deal_time) {
		this.deal_time = deal_time;
	}
	public String getExpress_shop_mobile() {
		return express_shop_mobile;
	}
	public void setExpress_shop_mobile(String express_shop_mobile) {
		this.express_shop_mobile = express_shop_mobile;
	}
	
	public String getReceive_user() {
		return receive_user;
	}
	public void setReceive_user(String receive_user) {
		this.receive_user = receive_user;
	}
	public String getReceive_address() {
		return receive_address;
	}
	public void setReceive_address(String receive_address) {
		this.receive_address = receive_address;
	}
	public String getReceive_user_mobile() {
		return receive_user_mobile;
	}
	public void setReceive_user_mobile(String receive_user_mobile) {
		this.receive_user_mobile = receive_user_mobile;
	}
	
	/**
	 * The boolean accessor is isPay() and the setter is setPay(), so under JavaBean naming the
	 * property is "pay", not "isPay". Name-based mapping sees it that way.
	 */
	public boolean isPay() {
		return isPay;
	}
	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}	
	
	/**
	 * Unlike most fields, the coupon value has no "" default. It returns null until setRed_packet
	 * is called, so callers must handle null.
	 */
	public String getRed_packet() {
		return red_packet;
	}
	public void setRed_packet(String red_packet) {
		this.red_packet = red_packet;
	}
	/**
	 * Original amount as text, null until set. Any difference from real_pay must be computed by
	 * callers after parsing both.
	 */
	public String getNeed_pay() {
		return need_pay;
	}
	public void setNeed_pay(String need_pay) {
		this.need_pay = need_pay;
	}
	/**
	 * Actual amount as text, null by default. No relation to need_pay or red_packet is enforced
	 * here.
	 */
	public String getReal_pay() {
		return real_pay;
	}
	public void setReal_pay(String real_pay) {
		this.real_pay = real_pay;
	}
	
}
