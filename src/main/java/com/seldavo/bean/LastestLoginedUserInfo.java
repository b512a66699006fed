/*
 * Keeps the locally saved details of the last signed-in account: a BaseInfo, the account name, a
 * password string and a login time. The constructor fills the first three with a fresh BaseInfo
 * and empty strings, but leaves logintime null until setLogintime is called.
 */
package com.seldavo.bean;

//保存在本地的用户帐号信息
public class LastestLoginedUserInfo {
	private BaseInfo baseInfo;
	private String accountName;
	/**
	 * pwdMd5 is stored and returned exactly as given, and no hashing happens in this class.
	 */
	private String pwdMd5;
	private String logintime;

	public LastestLoginedUserInfo() {
		baseInfo = new BaseInfo();
		accountName = "";
		pwdMd5 = "";
	}

	/** 获取基本信息 */
	public BaseInfo getBaseInfo() {
		return baseInfo;
	}

	/** 设置基本信息 */
	public void setBaseInfo(BaseInfo baseInfo) {
		this.baseInfo = baseInfo;
	}

	/** 获取帐号名称 */
	public String getAccountName() {
		return accountName;
	}

	/** 设置帐号名称 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/** 获取帐号登录密码 */
	public String getPwdMd5() {
		return pwdMd5;
	}

	/** 设置帐号登录密码 */
	public void setPwdMd5(String pwdMd5) {
		this.pwdMd5 = pwdMd5;
	}

	public String getLogintime() {
		return logintime;
	}

	public void setLogintime(String logintime) {
		this.logintime = logintime;
	}
}
