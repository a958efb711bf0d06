/*
 * Has setters only: nothing in the class reads the fields back, so the values can leave only
 * through reflective field access, such as a JSON serializer reading private fields.
 */
package com.allanor.kuaidi.entity;

/**
 * The sender and shop details of a send-parcel order.
 */
public class SendexpressaddressInfo {
	private String area_id;
	private String user_name;
	private String user_tel;
	private String user_city;
	private String user_address;
	private String express_shop_id;
	/**
	 * Used as named; it is set alongside the other express_* shop fields.
	 */
	private String express_rand;
	private String express_shop_name;
	private String express_tel;
	private String express_address;

	/**
	 * Each setter stores its argument unchanged, with no trimming or checks, so a null or blank
	 * value stays as given.
	 */
	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setUser_tel(String user_tel) {
		this.user_tel = user_tel;
	}

	public void setUser_city(String user_city) {
		this.user_city = user_city;
	}

	public void setUser_address(String user_address) {
		this.user_address = user_address;
	}

	public void setExpress_shop_id(String express_shop_id) {
		this.express_shop_id = express_shop_id;
	}

	public void setExpress_rand(String express_rand) {
		this.express_rand = express_rand;
	}

	public void setExpress_shop_name(String express_shop_name) {
		this.express_shop_name = express_shop_name;
	}

	public void setExpress_tel(String express_tel) {
		this.express_tel = express_tel;
	}

	public void setExpress_address(String express_address) {
		this.express_address = express_address;
	}
}
