/*
 * Only the distance is kept; it reads 0 until filled.
 */
package com.seldavo.bean;

/**
 * A bus station near the user, with its distance.
 */
public class BusStationInfo {

	private int distance;

	public int getDistance() {
		return distance;
	}
}
