/*
 * A country with its code and states; getStateList returns the live list, created empty, which
 * callers add StateInfo entries to.
 */
package com.seldavo.bean;

import java.util.ArrayList;

public class CountryInfo {

	private String country = "";
	private String code = "";
	private ArrayList<StateInfo> stateList = new ArrayList<StateInfo>();

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList<StateInfo> getStateList() {
		return stateList;
	}
}
