/*
 * Describes one nearby bus station as a Serializable bean: id, name, distance, and counts of
 * lines, followed lines, users and same-name stations. Strings default to empty and counts to 0,
 * but samename starts as null, so callers must check it before iterating.
 */
package com.seldavo.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NearStationInfo implements Serializable {
	private static final long serialVersionUID = -8049000080488699592L;
	private String stationid = "";
	private String stationname = "";
	/**
	 * distance is an int in whatever unit the supplier uses, and no conversion happens here.
	 */
	private int distance = 0;
	private int buslinecount = 0;
	private int followbuslinecount = 0;
	private int usercount = 0;
	/**
	 * samenamecount and samename are set separately, so nothing keeps the count equal to the list
	 * size. For example, a count of 2 can sit beside a null list.
	 */
	private int samenamecount = 0;
	private ArrayList<String> samename = null;

	public String getStationid() {
		return stationid;
	}

	public void setStationid(String stationid) {
		this.stationid = stationid;
	}

	public String getStationname() {
		return stationname;
	}

	public void setStationname(String stationname) {
		this.stationname = stationname;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getBuslinecount() {
		return buslinecount;
	}

	public void setBuslinecount(int buslinecount) {
		this.buslinecount = buslinecount;
	}

	public int getFollowbuslinecount() {
		return followbuslinecount;
	}

	public void setFollowbuslinecount(int followbuslinecount) {
		this.followbuslinecount = followbuslinecount;
	}

	public int getUsercount() {
		return usercount;
	}

	public void setUsercount(int usercount) {
		this.usercount = usercount;
	}

	public int getSamenamecount() {
		return samenamecount;
	}

	public void setSamenamecount(int samenamecount) {
		this.samenamecount = samenamecount;
	}

	public ArrayList<String> getSamename() {
		return samename;
	}

	public void setSamename(ArrayList<String> samename) {
		this.samename = samename;
	}
}
