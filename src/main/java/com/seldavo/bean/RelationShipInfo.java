/*
 * Read-only contact record: accountid starts empty, and timestamp and type start at 0 until
 * filled.
 */
package com.seldavo.bean;

/**
 * A contact relation (getcontactslist): type as asked, timestamp in seconds.
 */
public class RelationShipInfo {
	private String accountid = "";
	private int timestamp = 0;
	private int type = 0;

	public String getAccountid() {
		return accountid;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public int getType() {
		return type;
	}
}
