/*
 * Serializable summary of one chat partner for a conversation list: peer uid, head image,
 * nickname, last message time, tip text, count and type, plus the uid of the logged-in user.
 * Defaults are zero-valued UnsignedInt objects, 0 and empty strings.
 */
package com.seldavo.bean;

import com.seldavo.util.UnsignedInt;

import java.io.Serializable;

public class ChatterInfo implements Serializable {
	
	/**
	 * A fixed id keeps serialized data readable while the field set stays the same.
	 */
	private static final long serialVersionUID = -8080553769134064255L;
	
	private UnsignedInt uid = new UnsignedInt(0L);
	private String headImageAddr = "";
	private String nickname = "";
	private long msgTime = 0;
	private String msgTip = "";
	private int msgCount = 0;
	/**
	 * A short, the same width as the ChatMsgType constants, so those values fit without a cast.
	 */
	private short msgType = 0;
	/**
	 * Kept separate from uid, so the same peer can appear under different logged-in users.
	 */
	private UnsignedInt loginuid = new UnsignedInt(0L);
	
	public UnsignedInt getUid() {
		return uid;
	}
	public void setUid(UnsignedInt uid) {
		this.uid = uid;
	}
	public String getHeadImageAddr() {
		return headImageAddr;
	}
	public void setHeadImageAddr(String headImageAddr) {
		this.headImageAddr = headImageAddr;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getMsgTip() {
		return msgTip;
	}
	public void setMsgTip(String msgTip) {
		this.msgTip = msgTip;
	}
	public long getMsgTime() {
		return msgTime;
	}
	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
	public int getMsgCount() {
		return msgCount;
	}
	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}
	public short getMsgType() {
		return msgType;
	}
	public void setMsgType(short msgType) {
		this.msgType = msgType;
	}
	public UnsignedInt getLoginuid() {
		return loginuid;
	}
	public void setLoginuid(UnsignedInt loginuid) {
		this.loginuid = loginuid;
	}
	
}
