/*
 * Holds a short user summary: uid, nickname, sex, age, avatar address, oneselfwords and distance.
 * The constructor fills every field with a non-null starting value: zero-valued UnsignedInt and
 * UnsignedByte wrappers, empty strings and a distance of 0. Setters store references as given, so
 * wrappers stay shared with the caller.
 */
package com.seldavo.bean;

import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;

public class SimpleInfo {
	private UnsignedInt uid;
	private String nickname;
	private UnsignedByte sex;
	private UnsignedByte age;
	private String headImageAddr;
	private String oneselfwords;
	/**
	 * distance is a plain int set from outside, and nothing here computes it from a position.
	 */
	private int distance;

	public SimpleInfo() {
		uid = new UnsignedInt(0L);
		sex = new UnsignedByte((short) 0);
		age = new UnsignedByte((short) 0);
		headImageAddr = "";
		oneselfwords = "";
		nickname = "";
		distance = 0;
	}

	public UnsignedInt getUid() {
		return uid;
	}

	public void setUid(UnsignedInt uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public UnsignedByte getSex() {
		return sex;
	}

	public void setSex(UnsignedByte sex) {
		this.sex = sex;
	}

	public UnsignedByte getAge() {
		return age;
	}

	public void setAge(UnsignedByte age) {
		this.age = age;
	}

	public String getHeadImageAddr() {
		return headImageAddr;
	}

	public void setHeadImageAddr(String headImageAddr) {
		this.headImageAddr = headImageAddr;
	}

	public String getOneselfwords() {
		return oneselfwords;
	}

	public void setOneselfwords(String oneselfwords) {
		this.oneselfwords = oneselfwords;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
