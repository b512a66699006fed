/*
 * Holder for one bus line entry: its name and id, a follow flag, and a station id and name,
 * defaulting to empty strings and 0.
 */
package com.seldavo.bean;

public class BuslineData {

	private String buslinename = "";
	private String buslineid = "";
	/**
	 * A plain int flag; no check limits it to 0 or 1.
	 */
	private int isfollow = 0;
	private String stationid = "";
	private String stationname = "";
	
	public String getBuslinename() {
		return buslinename;
	}
	public void setBuslinename(String buslinename) {
		this.buslinename = buslinename;
	}
	public String getBuslineid() {
		return buslineid;
	}
	public void setBuslineid(String buslineid) {
		this.buslineid = buslineid;
	}
	public int getIsfollow() {
		return isfollow;
	}
	public void setIsfollow(int isfollow) {
		this.isfollow = isfollow;
	}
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
}
