/*
 * Wraps a list of CountryInfo entries. The list starts empty, so getCountryList never returns null
 * unless null is set, and the returned list is the live field.
 */
package com.seldavo.bean;

import java.util.ArrayList;

public class LocationInfo {
	public static final String LOCATION_TAG = "Location";

	private ArrayList<CountryInfo> countryList;

	public LocationInfo() {
		countryList = new ArrayList<CountryInfo>();
	}

	public ArrayList<CountryInfo> getCountryList() {
		return countryList;
	}

	public void setCountryList(ArrayList<CountryInfo> countryList) {
		this.countryList = countryList;
	}

}
