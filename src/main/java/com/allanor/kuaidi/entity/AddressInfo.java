package com.allanor.kuaidi.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * afinal maps this class to the addressInfo table (the local address history). t_id is the
 * table's key and stays 0 for an address not read from the table; id is the server's address id.
 */
@Table(name = "addressInfo")
public class AddressInfo implements Serializable {
	@Id(column = "t_id")
	private int t_id;
	private String id;// 服务器地址ID
	private String province;// 省
	private String city;// 市
	private String area;// 区县
	private String detail;// 详细地址
	private String tag;// 地址标签
	private String lat;// 纬度
	private String lon;// 经度

	public int getT_id() {
		return t_id;
	}

	public void setT_id(int t_id) {
		this.t_id = t_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
