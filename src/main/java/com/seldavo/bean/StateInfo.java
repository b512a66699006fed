/*
 * A state with its code and cities; getCityList returns the live list, created empty, which
 * callers add CityInfo entries to, forming country to state to city to region.
 */
package com.seldavo.bean;

import java.util.ArrayList;

public class StateInfo {

	private String state = "";
	private String code = "";
	private ArrayList<CityInfo> cityList = new ArrayList<CityInfo>();

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList<CityInfo> getCityList() {
		return cityList;
	}
}
