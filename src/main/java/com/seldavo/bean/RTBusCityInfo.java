/*
 * Holder for one real-time bus city entry. Every field has a getter and a setter; strings start as
 * empty text and ints as 0, so an entry without a line package reads pkname as empty and pkversion
 * as 0.
 */
package com.seldavo.bean;

/**
 * A city with real-time buses from rtbuscity_config.xml, with the name and version of its line
 * package.
 */
public class RTBusCityInfo {

	private int version;
	private String name = "";
	private String value = "";
	private String id = "";
	private String pkname = "";
	private int pkversion;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPkname() {
		return pkname;
	}

	public void setPkname(String pkname) {
		this.pkname = pkname;
	}

	public int getPkversion() {
		return pkversion;
	}

	public void setPkversion(int pkversion) {
		this.pkversion = pkversion;
	}
}
