/*
 * City row for the A-Z list: a city name beside the inherited index letter.
 */
package com.allanor.kuaidi.entity;

public class CityCustom extends SortModel {
	private String city;// 城市名

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
