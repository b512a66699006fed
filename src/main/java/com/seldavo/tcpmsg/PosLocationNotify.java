/*
 * Plain data holder: the locating side fills it through setters, and receivers read it through
 * getters. A new instance reads result 0, empty city texts, zero coordinates and type "lbs", so
 * any field left unset keeps that value.
 */
package com.seldavo.tcpmsg;

import java.io.Serializable;

/**
 * Outcome of one position location: result 0 with city, city code, longitude and latitude in
 * millionths of a degree and the locate type ("gps" or "lbs"), or the locator's error code.
 */
public class PosLocationNotify implements Serializable {
	/**
	 * A fixed serial version, so serialized copies stay readable as long as the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private int result = 0;
	private String city = "";
	private String cityCode = "";
	/**
	 * For example, 116.397 degrees east is stored as 116397000.
	 */
	private long longitude = 0;
	private long latitude = 0;
	private String type = "lbs";

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public long getLongitude() {
		return longitude;
	}

	public void setLongitude(long longitude) {
		this.longitude = longitude;
	}

	public long getLatitude() {
		return latitude;
	}

	public void setLatitude(long latitude) {
		this.latitude = latitude;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
