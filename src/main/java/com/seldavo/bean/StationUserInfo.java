/*
 * Read-only record of a user near a station. Unlike NearUserInfo it has no account id and no
 * setter, and it adds followbuslinecount. Strings read as empty text and ints as 0 when absent.
 */
package com.seldavo.bean;

/**
 * A user near a bus station (getstationuserlist).
 */
public class StationUserInfo {
	private String nickname = "";
	private String headimage = "";
	private String oneselfwords = "";
	private int gender = 0;
	private int age = 0;
	private int distance = 0;
	private int updatetime = 0;
	private int locatetype = 0;
	private int radar = 0;
	private int followbuslinecount = 0;

	public String getNickname() {
		return nickname;
	}

	public String getHeadimage() {
		return headimage;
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

	public int getFollowbuslinecount() {
		return followbuslinecount;
	}
}
