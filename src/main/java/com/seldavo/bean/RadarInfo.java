/*
 * Holds two welcome-message strings and a gender filter, with gender defaulting to BOTH.
 */
package com.seldavo.bean;

public class RadarInfo {
	/**
	 * Each constant is cast to byte and then widened to int, giving 0, 1 and 2. setGender accepts
	 * any int, not only these three.
	 */
	public static final int FEMALE = (byte) 0;
	public static final int MALE = (byte) 1;
	public static final int BOTH = (byte) 2;

	private String welcomewords1 = "";
	private String welcomewords2 = "";
	private int gender = BOTH;

	public String getWelcomewords1() {
		return welcomewords1;
	}

	public void setWelcomewords1(String welcomewords1) {
		this.welcomewords1 = welcomewords1;
	}

	public String getWelcomewords2() {
		return welcomewords2;
	}

	public void setWelcomewords2(String welcomewords2) {
		this.welcomewords2 = welcomewords2;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

}
