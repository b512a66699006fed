/*
 * Holds one user's profile as plain mutable fields, each with a getter and a setter. No method
 * computes, validates or links values, so whatever a caller stores is returned unchanged. Every
 * String field starts as an empty string and every int as 0, so a new instance never yields null
 * until a setter is given null. Many fields mirror those of SelfInfo, but here they are plain int
 * and String rather than UnsignedInt, UnsignedByte or a list.
 */
package com.seldavo.bean;

public class HUserInfo {
	/**
	 * uin and accountid are both free-form strings, and nothing here ties one to the other or
	 * checks their format.
	 */
	private String uin = "";
	private String accountid = "";
	/**
	 * isfollow is an int rather than a boolean, so any value can be stored and no setter restricts
	 * it to 0 and 1.
	 */
	private int isfollow = 0;
	private String nickname = "";
	private String headimage = "";
	private int age = 0;
	/**
	 * gender is a raw int with no range check. RadarInfo defines 0, 1 and 2 constants for its own
	 * gender field, but this class does not use them.
	 */
	private int gender = 0;
	private String oneselfwords = "";
	private String school = "";
	private String hometown = "";
	private String birthday = "";
	private String liveplace = "";
	/**
	 * height and weight are text, not numbers, so any units or formatting travel inside the string
	 * and no arithmetic is done on them.
	 */
	private String height = "";
	private String weight = "";
	private String job = "";
	/**
	 * The five counters below are independent ints. No setter keeps them consistent with one
	 * another or rejects negative values.
	 */
	private int followmancount = 0;
	private int fanscount = 0;
	private int lookmecount = 0;
	private int mytopiccount = 0;
	private int jointopiccount = 0;
	/**
	 * photowall holds the photo wall in one String, whereas SelfInfo keeps a list of strings. If
	 * it carries several entries, any splitting happens outside this class.
	 */
	private String photowall = "";
	/**
	 * createtime is a 32-bit int, so it cannot hold a value above 2147483647.
	 */
	private int createtime = 0;
	private int followbuscount = 0;
	/**
	 * radar, accounttype and status are plain ints that default to 0. The AccountType constants in
	 * SelfInfo are longs, so comparing this int with them widens it first.
	 */
	private int radar = 0;
	private int accounttype = 0;
	private int status = 0;

	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	public int getIsfollow() {
		return isfollow;
	}

	public void setIsfollow(int isfollow) {
		this.isfollow = isfollow;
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

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getOneselfwords() {
		return oneselfwords;
	}

	public void setOneselfwords(String oneselfwords) {
		this.oneselfwords = oneselfwords;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getLiveplace() {
		return liveplace;
	}

	public void setLiveplace(String liveplace) {
		this.liveplace = liveplace;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public int getFollowmancount() {
		return followmancount;
	}

	public void setFollowmancount(int followmancount) {
		this.followmancount = followmancount;
	}

	public int getFanscount() {
		return fanscount;
	}

	public void setFanscount(int fanscount) {
		this.fanscount = fanscount;
	}

	public int getLookmecount() {
		return lookmecount;
	}

	public void setLookmecount(int lookmecount) {
		this.lookmecount = lookmecount;
	}

	public int getMytopiccount() {
		return mytopiccount;
	}

	public void setMytopiccount(int mytopiccount) {
		this.mytopiccount = mytopiccount;
	}

	public int getJointopiccount() {
		return jointopiccount;
	}

	public void setJointopiccount(int jointopiccount) {
		this.jointopiccount = jointopiccount;
	}

	public String getPhotowall() {
		return photowall;
	}

	public void setPhotowall(String photowall) {
		this.photowall = photowall;
	}

	public int getCreatetime() {
		return createtime;
	}

	public void setCreatetime(int createtime) {
		this.createtime = createtime;
	}

	public int getFollowbuscount() {
		return followbuscount;
	}

	public void setFollowbuscount(int followbuscount) {
		this.followbuscount = followbuscount;
	}

	public int getRadar() {
		return radar;
	}

	public void setRadar(int radar) {
		this.radar = radar;
	}

	public int getAccounttype() {
		return accounttype;
	}

	public void setAccounttype(int accounttype) {
		this.accounttype = accounttype;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
