/*
 * Serializable user summary with serialVersionUID fixed at 1. A String field absent from an older
 * serialized copy comes back null rather than empty, because field initializers do not run during
 * deserialization. Every field but accounttype has a setter.
 */
package com.seldavo.bean;

import java.io.Serializable;

/**
 * Short profile of a user as the webapp lists it (topics, comments, follow lists).
 */
public class SmallUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accountid = "";
	private String nickname = "";
	private String headimage = "";
	private String oneselfwords = "";
	private int gender = 0;
	private int age = 0;
	/**
	 * accounttype has only a getter.
	 */
	private int accounttype = 0;

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public void setOneselfwords(String oneselfwords) {
		this.oneselfwords = oneselfwords;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getAccounttype() {
		return accounttype;
	}
}
