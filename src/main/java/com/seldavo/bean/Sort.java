/*
 * Supplies a comparator that orders BusStationInfo objects by distance, farthest first.
 */
package com.seldavo.bean;

import java.util.Comparator;

public class Sort {

	/**
	 * 站点按距离排序
	 */
	public StationSortByDistance getStationSortByDis() {
		return new StationSortByDistance();
	}

	// 按距离从远到近排列
	class StationSortByDistance implements Comparator<BusStationInfo> {
		public StationSortByDistance() {

		}

		@Override
		public int compare(BusStationInfo lhs, BusStationInfo rhs) {
			// Subtracting lhs from rhs puts larger distances first. For lhs 5 and rhs 9, the
			// result is 9-5=4, which is positive, so 5 sorts after 9.
			return (rhs.getDistance() - lhs.getDistance());
		}
	}
}
