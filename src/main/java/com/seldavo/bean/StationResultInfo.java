/*
 * Collects one station lookup result: the target BusStationInfo, a list of BusLineInfo, a
 * selected-line index, and a longitude/latitude pair.
 */
package com.seldavo.bean;

import java.util.List;

//获取目标站点邻近站点及线路基本信息返回结果
public class StationResultInfo {
	private BusStationInfo station;
	private List<BusLineInfo> lines;
	private int selLine;// 默认选中的线路
	/**
	 * The coordinates are longs, so they hold whole numbers only, and any scaling to degrees is
	 * not done in this class.
	 */
	private long longitude;
	private long latitude;

	/**
	 * station and lines start as null rather than empty, so callers must check them before use.
	 * selLine and the coordinates start at 0.
	 */
	public StationResultInfo() {
		station = null;
		lines = null;
		this.selLine = 0;
		this.longitude = 0;
		this.latitude = 0;
	}

	public BusStationInfo getStation() {
		return station;
	}

	public void setStation(BusStationInfo station) {
		this.station = station;
	}

	public List<BusLineInfo> getLines() {
		return lines;
	}

	public void setLines(List<BusLineInfo> lines) {
		this.lines = lines;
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

	public int getSelLine() {
		return selLine;
	}

	public void setSelLine(int selLine) {
		this.selLine = selLine;
	}

}
