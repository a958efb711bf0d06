/*
 * A serializable record of one nearby shop or courier entry, holding only String fields: shop
 * identifiers, name and brand, addresses, coordinates, status flags, distance and supported
 * services. Coordinates, weight and distance are kept as text, so any arithmetic or sorting on
 * them needs parsing first, and a bad value only fails at that point. The class declares a single
 * constructor, so Java gives it no no-argument constructor. That constructor fills every field
 * except is_online and courierId, which stay null until their setters are called.
 */
package com.allanor.kuaidi.entity;

import java.io.Serializable;

public class NearbyInfo implements Serializable
{
	/**
	 * Not set by the constructor: stays null until setIs_online is called.
	 */
	private String is_online;
	/**
	 * Like is_online, left null by the constructor and filled only through setCourierId.
	 */
	private String courierId;
	private String index_shop_id;
	private String home_shop_id;
	private String nohome_shop_id;
	private String name;
	private String brand;//品牌
	private String address;
	private String coord_address;
	private String shop_name;
	private String is_reg;
	private String mobile;
	/**
	 * Latitude and longitude as strings: nothing here checks that they parse as numbers or lie in
	 * range.
	 */
	private String lat;
	private String lng;
	private String weight;
	private String create_at;
	/**
	 * Distance is text as supplied, with no unit or format enforced by this class.
	 */
	private String distance;
	private String type;
	private String is_favorite;
	private String support_express;
	private String auth;

	public String getIndex_shop_id() {
		return index_shop_id;
	}
	public void setIndex_shop_id(String index_shop_id) {
		this.index_shop_id = index_shop_id;
	}
	public String getHome_shop_id() {
		return home_shop_id;
	}
	public void setHome_shop_id(String home_shop_id) {
		this.home_shop_id = home_shop_id;
	}
	public String getNohome_shop_id() {
		return nohome_shop_id;
	}
	public void setNohome_shop_id(String nohome_shop_id) {
		this.nohome_shop_id = nohome_shop_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCoord_address() {
		return coord_address;
	}
	public void setCoord_address(String coord_address) {
		this.coord_address = coord_address;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public String getIs_reg() {
		return is_reg;
	}
	public void setIs_reg(String is_reg) {
		this.is_reg = is_reg;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getCreate_at() {
		return create_at;
	}
	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIs_favorite() {
		return is_favorite;
	}
	public void setIs_favorite(String is_favorite) {
		this.is_favorite = is_favorite;
	}
	public String getSupport_express() {
		return support_express;
	}
	public void setSupport_express(String support_express) {
		this.support_express = support_express;
	}
	public String getAuth() {
		return auth;
	}
	public void setAuth(String auth) {
		this.auth = auth;
	}
	/**
	 * Parameter order differs from field order: auth is the tenth argument, between is_reg and
	 * mobile. Positional calls must follow this order, or the values silently land in the wrong
	 * fields, since all arguments are Strings.
	 */
	public NearbyInfo(String index_shop_id,String home_shop_id,
			String nohome_shop_id,String name,String brand,
			String address,String coord_address,String shop_name,String is_reg,String auth,
			String mobile,String lat,String lng,String weight,String create_at,
			String distance,String type,String is_favorite,String support_express) {
		super();
		this.index_shop_id = index_shop_id;
		this.home_shop_id = home_shop_id;
		this.nohome_shop_id = nohome_shop_id;
		this.name = name;
		this.brand = brand;
		this.address = address;
		this.coord_address = coord_address;
		this.shop_name = shop_name;
		this.is_reg = is_reg;
		this.mobile = mobile;
		this.lat = lat;
		this.lng = lng;
		this.weight = weight;
		this.create_at = create_at;
		this.distance = distance;
		this.type = type;
		this.is_favorite = is_favorite;
		this.support_express = support_express;
		this.auth = auth;
	}

	public String getIs_online() {
		return is_online;
	}

	public void setIs_online(String is_online) {
		this.is_online = is_online;
	}

	public String getCourierId() {
		return courierId;
	}

	public void setCourierId(String courierId) {
		this.courierId = courierId;
	}
	
	
	
}
