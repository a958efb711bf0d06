package com.allanor.kuaidi.entity;

import java.io.Serializable;

/**
 * A courier (type "cm") or shop (type "shop") that handled a parcel. state is 1 for pickup,
 * 2 for delivery and 0 otherwise.
 */
public class CourierShopInfo implements Serializable {
	private String id;
	private String name;
	private String type;
	private String type_name;
	private String brandCode;// 快递公司编码
	private String phone;
	private int state;

	public CourierShopInfo(String id, String name, String type, String type_name) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.type_name = type_name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getType_name() {
		return type_name;
	}

	public String getBrandCode() {
		return brandCode;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
