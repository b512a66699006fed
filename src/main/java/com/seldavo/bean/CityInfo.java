/*
 * A city with its code and regions; getRegionList returns the live list, created empty, which
 * callers fill. It sits below StateInfo, which holds a list of cities.
 */
package com.seldavo.bean;

import java.util.ArrayList;

public class CityInfo {

	private String city = "";
	private String code = "";
	private ArrayList<RegionInfo> regionList = new ArrayList<RegionInfo>();

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList<RegionInfo> getRegionList() {
		return regionList;
	}
}
