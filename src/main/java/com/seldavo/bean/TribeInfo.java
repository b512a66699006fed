/*
 * Serializable tribe summary with serialVersionUID fixed at 1; only tribeimage can be replaced
 * after filling. Fields missing from an older serialized copy come back null or 0, because field
 * initializers do not run during deserialization.
 */
package com.seldavo.bean;

import java.io.Serializable;

/**
 * A tribe near the caller (getneartribelist); distance in metres.
 */
public class TribeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tribeid = "";
	private String tribename = "";
	private String tribeimage = "";
	private String address = "";
	private String desc = "";
	private int distance = 0;
	private int usercount = 0;

	public String getTribeid() {
		return tribeid;
	}

	public String getTribename() {
		return tribename;
	}

	public String getTribeimage() {
		return tribeimage;
	}

	public void setTribeimage(String tribeimage) {
		this.tribeimage = tribeimage;
	}

	public String getAddress() {
		return address;
	}

	public String getDesc() {
		return desc;
	}

	public int getDistance() {
		return distance;
	}

	public int getUsercount() {
		return usercount;
	}
}
