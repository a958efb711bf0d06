/*
 * Holds an address, a service count and a distance, all as Strings, set together through the only
 * constructor and changeable one at a time afterwards.
 */
package com.allanor.kuaidi.entity;

public class HistoryserviceInfo {
	private String coord_address;
	private String service_times;
	private String distance;

	/**
	 * With no no-argument constructor, every instance needs all three values up front, and nulls
	 * are stored as given.
	 */
	public HistoryserviceInfo(String coord_address, String service_times,
			String distance) {
		super();
		this.coord_address = coord_address;
		this.service_times = service_times;
		this.distance = distance;
	}

	public String getCoord_address() {
		return coord_address;
	}

	public void setCoord_address(String coord_address) {
		this.coord_address = coord_address;
	}

	public String getService_times() {
		return service_times;
	}

	public void setService_times(String service_times) {
		this.service_times = service_times;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
