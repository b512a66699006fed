/*
 * Holds the user's own profile, split into a basic part (profile text, age, counters, photo wall)
 * and a private part (account id, sex, nickname, avatar, creation time, followed-bus count, radar,
 * account type, status). The constructor gives every field a non-null starting value: empty
 * strings, zero-valued UnsignedInt or UnsignedByte wrappers, an empty photo list and int zeros.
 * Setters store the passed reference directly, so a wrapper or list handed in stays shared with
 * the caller. The nested AccountType class only supplies long constants for accounttype.
 */
package com.seldavo.bean;

import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;

import java.util.ArrayList;

//自己信息结构体/responseselfinfo
public class SelfInfo {
	// 基本信息
	private UnsignedInt version;
	/**
	 * version and uid are UnsignedInt wrappers built from a long, and both start at 0.
	 */
	private UnsignedInt uid;
	private String oneselfwords;
	private String school;
	private String hometown;
	private String birthday;
	/**
	 * age is an UnsignedByte built from a short, whereas HUserInfo holds age as a plain int.
	 */
	private UnsignedByte age;
	private String liveplace;
	private String height;
	private String weight;
	private String job;
	/**
	 * Each of the six counters gets its own UnsignedInt object in the constructor, so no two
	 * instances share a counter object.
	 */
	private UnsignedInt carePeopleCount;
	private UnsignedInt fansCount;
	private UnsignedInt friendsCount;
	private UnsignedInt lookmeCount;
	private UnsignedInt myTopicCount;
	private UnsignedInt joinedTopicCount;
	/**
	 * getPhotoWall returns the live list, so adding to or removing from it changes this object
	 * directly.
	 */
	private ArrayList<String> photoWall;

	// 私密信息
	private String accountid;
	/**
	 * sex is an UnsignedByte that starts at 0, and this class defines no constants for its values.
	 */
	private UnsignedByte sex;
	private String nickname;
	private String headimage;
	/**
	 * createTime and status are plain ints rather than wrappers, so they default to 0 without
	 * allocating an object.
	 */
	private int createTime;
	/**
	 * followbuscount and radar are UnsignedByte, unlike the UnsignedInt counters in the basic
	 * part.
	 */
	private UnsignedByte followbuscount;
	private UnsignedByte radar;
	/**
	 * accounttype is an UnsignedInt, and AccountType below defines long values for it.
	 */
	private UnsignedInt accounttype;
	private int status;

	/**
	 * Every field is assigned here, so no getter returns null unless a setter was given null.
	 */
	public SelfInfo() {
		version = new UnsignedInt(0L);
		uid = new UnsignedInt(0L);
		oneselfwords = "";
		school = "";
		hometown = "";
		birthday = "";
		age = new UnsignedByte((short) 0);
		liveplace = "";
		height = "";
		weight = "";
		job = "";
		carePeopleCount = new UnsignedInt(0L);
		fansCount = new UnsignedInt(0L);
		friendsCount = new UnsignedInt(0L);
		lookmeCount = new UnsignedInt(0L);
		myTopicCount = new UnsignedInt(0L);
		joinedTopicCount = new UnsignedInt(0L);
		photoWall = new ArrayList<String>();

		accountid = "";
		sex = new UnsignedByte((short) 0);
		nickname = "";
		headimage = "";
		createTime = 0;
		followbuscount = new UnsignedByte((short) 0);
		radar = new UnsignedByte((short) 0);
		accounttype = new UnsignedInt(0L);
		status = 0;
	}

	public UnsignedInt getVersion() {
		return version;
	}

	public void setVersion(UnsignedInt version) {
		this.version = version;
	}

	public UnsignedInt getUid() {
		return uid;
	}

	public void setUid(UnsignedInt uid) {
		this.uid = uid;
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

	public UnsignedByte getAge() {
		return age;
	}

	public void setAge(UnsignedByte age) {
		this.age = age;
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

	public UnsignedInt getCarePeopleCount() {
		return carePeopleCount;
	}

	public void setCarePeopleCount(UnsignedInt carePeopleCount) {
		this.carePeopleCount = carePeopleCount;
	}

	public UnsignedInt getFansCount() {
		return fansCount;
	}

	public void setFansCount(UnsignedInt fansCount) {
		this.fansCount = fansCount;
	}

	public UnsignedInt getFriendsCount() {
		return friendsCount;
	}

	public void setFriendsCount(UnsignedInt friendsCount) {
		this.friendsCount = friendsCount;
	}

	public UnsignedInt getLookmeCount() {
		return lookmeCount;
	}

	public void setLookmeCount(UnsignedInt lookmeCount) {
		this.lookmeCount = lookmeCount;
	}

	public UnsignedInt getMyTopicCount() {
		return myTopicCount;
	}

	public void setMyTopicCount(UnsignedInt myTopicCount) {
		this.myTopicCount = myTopicCount;
	}

	public UnsignedInt getJoinedTopicCount() {
		return joinedTopicCount;
	}

	public void setJoinedTopicCount(UnsignedInt joinedTopicCount) {
		this.joinedTopicCount = joinedTopicCount;
	}

	public ArrayList<String> getPhotoWall() {
		return photoWall;
	}

	public void setPhotoWall(ArrayList<String> photoWall) {
		this.photoWall = photoWall;
	}

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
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

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public UnsignedByte getFollowbuscount() {
		return followbuscount;
	}

	public void setFollowbuscount(UnsignedByte followbuscount) {
		this.followbuscount = followbuscount;
	}

	public UnsignedByte getRadar() {
		return radar;
	}

	public void setRadar(UnsignedByte radar) {
		this.radar = radar;
	}

	public UnsignedInt getAccounttype() {
		return accounttype;
	}

	public void setAccounttype(UnsignedInt accounttype) {
		this.accounttype = accounttype;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * AccountType is a non-static inner class, but its members are compile-time constants, so they
	 * are read as SelfInfo.AccountType.ACCOUNTTYPE_NORMAL without any instance. NORMAL is 0 and
	 * the others are 1, 2, 4 and 8, each a distinct single bit. Nothing in this class combines or
	 * tests them.
	 */
	public class AccountType {
		public final static long ACCOUNTTYPE_NORMAL = 0x00;
		public final static long ACCOUNTTYPE_OFFICIALASSIST = 0x01;
		public final static long ACCOUNTTYPE_BUSINESS = 0x02;
		public final static long ACCOUNTTYPE_OTHER1 = 0x04; // 其它1
		public final static long ACCOUNTTYPE_OTHER2 = 0x08; // 其它2
	}

}
