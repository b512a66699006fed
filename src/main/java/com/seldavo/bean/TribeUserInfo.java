/*
 * Read-only tribe member record. Strings start as empty text and ints as 0, and only headimage has
 * a setter, so the image address is the one field callers can replace.
 */
package com.seldavo.bean;

/**
 * A member of a tribe (gettribeuserlist); updatetime in seconds.
 */
public class TribeUserInfo {
	private String accountid = "";
	private String nickname = "";
	private String headimage = "";
	private String oneselfwords = "";
	private int gender = 0;
	private int age = 0;
	private int accounttype = 0;
	private int updatetime = 0;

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

	public int getUpdatetime() {
		return updatetime;
	}
}
