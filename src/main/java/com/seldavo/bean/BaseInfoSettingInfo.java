/*
 * Holds the editable profile fields: head image address, sex, nickname and birthday. The
 * no-argument constructor fills in empty strings and a zero UnsignedByte; the four-argument one
 * stores its arguments as given, nulls included.
 */
package com.seldavo.bean;

import com.seldavo.util.UnsignedByte;

public class BaseInfoSettingInfo {

	private String headAddr;
	private UnsignedByte sex;
	private String nickname;
	private String birthday;
	
	public BaseInfoSettingInfo() {
		headAddr = "";
		sex = new UnsignedByte((short)0);
		nickname = "";
		birthday = "";
	}
	
	/**
	 * addr is stored as headAddr.
	 */
	public BaseInfoSettingInfo(String addr, UnsignedByte sex, String nickname, String birthday) {
		
		this.headAddr = addr;
		this.sex = sex;
		this.nickname = nickname;
		this.birthday = birthday;
		
	}
	
	public String getHeadAddr() {
		return headAddr;
	}
	public void setHeadAddr(String headAddr) {
		this.headAddr = headAddr;
	}
	public UnsignedByte getSex() {
		return sex;
	}
	public void setSex(UnsignedByte sex) {
		this.sex = sex;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
