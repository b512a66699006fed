/*
 * Serializable holder for a user's basic profile: uid, account id, nickname, sex, head image
 * address and a self-info version. Defaults are zero-valued UnsignedInt and UnsignedByte objects
 * and empty strings, so getters return non-null values until a setter stores null.
 */
package com.seldavo.bean;

import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;

import java.io.Serializable;

public class BaseInfo implements Serializable {

	/**
	 * A fixed id keeps serialized data readable while the field set stays the same.
	 */
	private static final long serialVersionUID = -4404354380941489089L;
	
	private UnsignedInt uid = new UnsignedInt(0L);
	private String accountId = "";
	private String nickname = "";
	private UnsignedByte sex = new UnsignedByte((short)0);
	private String headAddr = "";
	private UnsignedInt selfInfoVersion = new UnsignedInt(0L);

	public UnsignedInt getUid() {
		return uid;
	}

	/**
	 * Stores the reference passed in, so later changes to a shared object show up here.
	 */
	public void setUid(UnsignedInt uid) {
		this.uid = uid;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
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

	public String getHeadAddr() {
		return headAddr;
	}

	public void setHeadAddr(String headAddr) {
		this.headAddr = headAddr;
	}

	public UnsignedInt getSelfInfoVersion() {
		return selfInfoVersion;
	}

	public void setSelfInfoVersion(UnsignedInt selfInfoVersion) {
		this.selfInfoVersion = selfInfoVersion;
	}
}
