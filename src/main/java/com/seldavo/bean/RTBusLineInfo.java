/*
 * Holder for one direction of a line. equals and hashCode are not overridden, so two parses of the
 * same line are different map keys, and a lookup needs the very instance that was parsed.
 */
package com.seldavo.bean;

/**
 * One direction of a bus line from a line package. Compared by identity: RTBusLineManager keys its
 * station lists on the parsed instances.
 */
public class RTBusLineInfo {

	private int version;
	private String name = "";
	private String direction = "";
	private String shortname = "";
	/**
	 * Start and end stations read as empty text, never null, until a setter is given null.
	 */
	private String startstation = "";
	private String endstation = "";

	public int getVersion() {
		return version;
	}

	/**
	 * Setters change the fields in place; the object's identity as a map key stays the same.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public String getStartstation() {
		return startstation;
	}

	public void setStartstation(String startstation) {
		this.startstation = startstation;
	}

	public String getEndstation() {
		return endstation;
	}

	public void setEndstation(String endstation) {
		this.endstation = endstation;
	}
}
