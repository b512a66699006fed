/*
 * Holds one real-time bus entry as three ints: a number, a station count and a remaining time. The
 * fields have no initializers, so each starts at Java's default of 0.
 */
package com.seldavo.bean;

public class RTBusInfo {
	private int no;
	private int stationcounts;
	private int lefttime;

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public int getStationcounts() {
		return stationcounts;
	}

	public void setStationcounts(int stationcounts) {
		this.stationcounts = stationcounts;
	}

	public int getLefttime() {
		return lefttime;
	}

	public void setLefttime(int lefttime) {
		this.lefttime = lefttime;
	}
}
