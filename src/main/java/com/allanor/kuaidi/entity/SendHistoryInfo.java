/*
 * Holds one send-history order as plain string fields with getters and setters, and is
 * Serializable with a fixed serialVersionUID. Every field starts as an empty string, so a getter
 * returns null only after its setter was given null.
 */
package com.allanor.kuaidi.entity;

import java.io.Serializable;

/**
 * 发件记录实体类
 *
 */
public class SendHistoryInfo implements HttpResultInterface,Serializable{
	
	/**
	 * An explicit version id, so Java serialization does not derive one from the class structure;
	 * a serialized instance can only be read back by a class declaring the same id.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The adapter treats this as the record's identity: a row counts as selected for deletion when
	 * its order number equals that of a record in the deletion list.
	 */
	private String order_number = "";//订单号
	private String counterman_id = "";//快递员ID
	/**
	 * Shown first as the row's name when not blank; otherwise the adapter falls back to the branch
	 * name and then to a name derived from express_rand.
	 */
	private String counterman_name = "";//揽件的快递员名字
	private String counterman_mobile = "";//揽件的快递员电话
	private String express_shop_id = "";//分站ID
	private String express_shop_name = "";//分站名称
	private String express_shop_mobile = "";//分站电话
	/**
	 * Shown as-is in the row; no parsing or formatting is applied to it.
	 */
	private String create_time = "";//下单时间
	/**
	 * The adapter recognises the codes wait_deal, undistributed, dealed, canceled, rejected,
	 * closed and pickup; any other value gets no status text of its own.
	 */
	private String order_state = "";//订单状态
	/**
	 * Express company code; the adapter appends it to "icon_" to pick a drawable by name and
	 * passes it to AllInterface.getExpressNoStr for the fallback name, so it must match those
	 * names exactly, case included.
	 */
	private String express_rand = "";
	private String channel = "";//渠道
	private String type = "";//订单类型
	private String express_number = "";//物流编号
	private String transportation_status = "";//运输状态
	private String send_user = "";//发件人
	private String send_address = "";//发件地址
	private String send_user_mobile = "";//发件人电话
	private String receive_user = "";//收件人
	private String receive_address = "";//收件地址
	private String receive_user_mobile = "";//收件人电话
	private String note = "";//订单备注信息
	/**
	 * Not read by the adapter, which builds its label from order_state instead of this name.
	 */
	private String order_state_cname = "";//订单状态名称
	private String deal_time = "";// 受理时间
	
	public String getOrder_number() {
		return order_number;
	}
	/**
	 * Setters assign the argument unchanged, with no trimming or null check.
	 */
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
	
}
