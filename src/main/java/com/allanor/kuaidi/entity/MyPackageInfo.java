/*
 * Holds one parcel's tracking number, company, latest trace text, signed status, note and
 * position. Every field is a string, so the status must be compared with "1" as text and the
 * coordinates parsed before use.
 */
package com.allanor.kuaidi.entity;

/**
 * A parcel shown on the package map at its last known position.
 */
public class MyPackageInfo implements HttpResultInterface {
	private String express_no;
	private String express_code;
	private String express_brand;
	private String express_end_msg;// 最新物流信息
	private String express_end_status;// "1"表示已签收
	private String note;
	/**
	 * Latitude as text; it must be parsed to a double before it can place a map marker, and a
	 * blank value will not parse.
	 */
	private String lat;
	/**
	 * Longitude, with the same parsing needs as lat.
	 */
	private String lng;

	public String getExpress_no() {
		return express_no;
	}

	public void setExpress_no(String express_no) {
		this.express_no = express_no;
	}

	public String getExpress_code() {
		return express_code;
	}

	public void setExpress_code(String express_code) {
		this.express_code = express_code;
	}

	public String getExpress_brand() {
		return express_brand;
	}

	public void setExpress_brand(String express_brand) {
		this.express_brand = express_brand;
	}

	public String getExpress_end_msg() {
		return express_end_msg;
	}

	public void setExpress_end_msg(String express_end_msg) {
		this.express_end_msg = express_end_msg;
	}

	public String getExpress_end_status() {
		return express_end_status;
	}

	public void setExpress_end_status(String express_end_status) {
		this.express_end_status = express_end_status;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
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
}
