/*
 * Holds only a station name, empty text until set.
 */
package com.seldavo.bean;

/**
 * A station of a bus line from a line package.
 */
public class RTBusStationInfo {

	private String name = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
