/*
 * Immutable pair of an id and its record time, both fixed by the constructor.
 */
package com.seldavo.beacon;

/**
 * An id (bluetooth or wifi) and when it was recorded, in seconds.
 */
public class UuidInfo {

	private String uuid;
	private long ts;

	public UuidInfo(String uuid, long ts) {
		this.uuid = uuid;
		this.ts = ts;
	}

	public String getUuid() {
		return uuid;
	}

	public long getTs() {
		return ts;
	}
}
