/*
 * Read-only record of one nearby or same-line user. Only headimage has a setter, so it is the one
 * field callers can replace after the record is filled.
 */
package com.seldavo.bean;

/**
 * A user near the caller (getnearuserlist) or on the same bus line (getsamelineusers);
 * distance in metres, updatetime in seconds, locatetype 1 for a GPS fix.
 */
public class NearUserInfo {
	private String accountid = "";
	private String nickname = "";
	private String headimage = "";
	private String oneselfwords = "";
	/**
	 * Each int field reads 0 when the value is absent.
	 */
	private int gender = 0;
	private int age = 0;
	private int accounttype = 0;
	private int distance = 0;
	/**
	 * Seconds held in an int; compare it with System.currentTimeMillis only after dividing that by
	 * 1000.
	 */
	private int updatetime = 0;
	/**
	 * Only the value 1 is defined here, meaning a GPS fix.
	 */
	private int locatetype = 0;
	private int radar = 0;

	public String getAccountid() {
		return accountid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getOneselfwords() {
		return oneselfwords;
	}

	public int getGender() {
		return gender;
	}

	public int getAge() {
		return age;
	}

	public int getAccounttype() {
		return accounttype;
	}

	public int getDistance() {
		return distance;
	}

	public int getUpdatetime() {
		return updatetime;
	}

	public int getLocatetype() {
		return locatetype;
	}

	public int getRadar() {
		return radar;
	}
}
