/*
 * Read-only bus line record; every field starts as empty text and has no setter here, so callers
 * only read it and an unfilled field reads as empty, not null.
 */
package com.seldavo.bean;

/**
 * A bus line passing a station: one direction, named by its start and end stations.
 */
public class BusLineInfo {

	private String lineName = "";
	private String lineId = "";
	private String startStation = "";
	private String endStation = "";

	public String getLineName() {
		return lineName;
	}

	public String getLineId() {
		return lineId;
	}

	public String getStartStation() {
		return startStation;
	}

	public String getEndStation() {
		return endStation;
	}
}
