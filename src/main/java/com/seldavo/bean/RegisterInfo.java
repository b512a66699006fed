/*
 * Carries registration input: an account name, a password, a repeated password and a numeric
 * verification code.
 */
package com.seldavo.bean;

public class RegisterInfo {
	private String strAccountName;
	private String strPassword;
	/**
	 * Nothing in this class compares strPassword with strCheckPassword, so any match check happens
	 * outside it.
	 */
	private String strCheckPassword;
	private int verifyCode;

	/**
	 * The no-argument constructor sets all three strings to empty and verifyCode to 0.
	 */
	public RegisterInfo() {
		strAccountName = "";
		strPassword = "";
		strCheckPassword = "";
		verifyCode = 0;
	}

	/**
	 * This constructor stores its arguments unchanged, null included, with no validation.
	 */
	public RegisterInfo(String strAccountName, String strPassword,
			String strCheckPassword, int verifyCode) {
		this.strAccountName = strAccountName;
		this.strPassword = strPassword;
		this.strCheckPassword = strCheckPassword;
		this.verifyCode = verifyCode;
	}

	public String getStrAccountName() {
		return strAccountName;
	}

	public void setStrAccountName(String strAccount) {
		this.strAccountName = strAccount;
	}

	public String getStrPassword() {
		return strPassword;
	}

	public void setStrPassword(String strPassword) {
		this.strPassword = strPassword;
	}

	public String getStrCheckPassword() {
		return strCheckPassword;
	}

	public void setStrCheckPassword(String strCheckPassword) {
		this.strCheckPassword = strCheckPassword;
	}

	public int getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(int verifyCode) {
		this.verifyCode = verifyCode;
	}
}
