/*
 * Holds one user's profile as 26 mutable fields, each a String or boxed number so any of them can
 * be null to mean "not set". Every field has a matching getter and setter with no validation or
 * derived values. Three constructors give an empty object, one with only uid, or a fully filled
 * one whose parameters follow the field declaration order. Birthday, height and weight are kept as
 * strings, so no date or numeric checks happen here.
 */
package com.seldavo.db;

/**
 * 用户信息实体类
 */
public class TBUserInfo {

    /**
     * uid is the only field the one-argument constructor fills, so an object built that way
     * returns null from every other getter.
     */
    private Long uid;// 用户ID
    private String accountid;// 账号ID
    private String nickname;// 用户昵称
    private Integer sex;// 用户性别
    private String headaddr;// 用户头像地址
    private Integer infoversion;// 用户资料版本标识
    private String oneselfwords;// 用户自述
    private String school;// 用户学校
    private String hometown;// 用户家乡
    private String birthday;// 出生日期
    /**
     * Age is stored apart from birthday and nothing here keeps the two consistent; changing one
     * leaves the other as it was.
     */
    private Integer age;// 用户年龄
    private String liveplace;// 居住地
    /**
     * Height and weight are free-form strings; no unit or format is enforced, so callers parsing
     * them must handle any text or null.
     */
    private String height;// 用户身高
    private String weight;// 用户体重
    private String job;// 用户工作
    /**
     * The counts are Integer rather than int, so a count that was never set (null) stays
     * distinguishable from a real 0.
     */
    private Integer carePeopleCount;// 关注人数
    private Integer fansCount;// 粉丝人数
    private Integer friendsCount;// 好友数
    private Integer lookmeCount;// 看过我的人数
    private Integer myTopicCount;// 发表话题数
    private Integer joinedTopicCount;// 参与话题数
    private String photowall;// 照片墙
    /**
     * createTime is never filled automatically; it stays null unless the full constructor or
     * setCreateTime supplies it.
     */
    private Long createTime;// 数据创建时间
    private Integer followbuscount;// 关注的粪吧个数
    /**
     * accounttype is Long while status is Integer, so literals must match the boxed type, e.g.
     * setAccounttype(1L) but setStatus(1).
     */
    private Long accounttype;// 账号类型
    private Integer status;// 状态标示

    /**
     * Leaves every field null, for code that creates the object empty and then fills it through
     * setters.
     */
    public TBUserInfo() {
    }

    public TBUserInfo(Long uid) {
        this.uid = uid;
    }

    /**
     * All 26 arguments are positional and many neighbours share a type, e.g. the six Integer
     * counts from carePeopleCount to joinedTopicCount, so swapping two of them still compiles and
     * silently stores values in the wrong fields.
     */
    public TBUserInfo(Long uid, String accountid, String nickname, Integer sex, String headaddr, Integer infoversion, String oneselfwords, String school, String hometown, String birthday, Integer age, String liveplace, String height, String weight, String job, Integer carePeopleCount, Integer fansCount, Integer friendsCount, Integer lookmeCount, Integer myTopicCount, Integer joinedTopicCount, String photowall, Long createTime, Integer followbuscount, Long accounttype, Integer status) {
        this.uid = uid;
        this.accountid = accountid;
        this.nickname = nickname;
        this.sex = sex;
        this.headaddr = headaddr;
        this.infoversion = infoversion;
        this.oneselfwords = oneselfwords;
        this.school = school;
        this.hometown = hometown;
        this.birthday = birthday;
        this.age = age;
        this.liveplace = liveplace;
        this.height = height;
        this.weight = weight;
        this.job = job;
        this.carePeopleCount = carePeopleCount;
        this.fansCount = fansCount;
        this.friendsCount = friendsCount;
        this.lookmeCount = lookmeCount;
        this.myTopicCount = myTopicCount;
        this.joinedTopicCount = joinedTopicCount;
        this.photowall = photowall;
        this.createTime = createTime;
        this.followbuscount = followbuscount;
        this.accounttype = accounttype;
        this.status = status;
    }

    /**
     * May return null for an object built by the no-argument constructor.
     */
    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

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

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getHeadaddr() {
        return headaddr;
    }

    public void setHeadaddr(String headaddr) {
        this.headaddr = headaddr;
    }

    public Integer getInfoversion() {
        return infoversion;
    }

    public void setInfoversion(Integer infoversion) {
        this.infoversion = infoversion;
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

    /**
     * Unboxing the result into an int throws NullPointerException when age was never set.
     */
    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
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

    public Integer getCarePeopleCount() {
        return carePeopleCount;
    }

    public void setCarePeopleCount(Integer carePeopleCount) {
        this.carePeopleCount = carePeopleCount;
    }

    /**
     * Like every count getter, returns null rather than 0 until a value is set.
     */
    public Integer getFansCount() {
        return fansCount;
    }

    public void setFansCount(Integer fansCount) {
        this.fansCount = fansCount;
    }

    public Integer getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(Integer friendsCount) {
        this.friendsCount = friendsCount;
    }

    public Integer getLookmeCount() {
        return lookmeCount;
    }

    public void setLookmeCount(Integer lookmeCount) {
        this.lookmeCount = lookmeCount;
    }

    public Integer getMyTopicCount() {
        return myTopicCount;
    }

    public void setMyTopicCount(Integer myTopicCount) {
        this.myTopicCount = myTopicCount;
    }

    public Integer getJoinedTopicCount() {
        return joinedTopicCount;
    }

    public void setJoinedTopicCount(Integer joinedTopicCount) {
        this.joinedTopicCount = joinedTopicCount;
    }

    public String getPhotowall() {
        return photowall;
    }

    public void setPhotowall(String photowall) {
        this.photowall = photowall;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getFollowbuscount() {
        return followbuscount;
    }

    public void setFollowbuscount(Integer followbuscount) {
        this.followbuscount = followbuscount;
    }

    public Long getAccounttype() {
        return accounttype;
    }

    public void setAccounttype(Long accounttype) {
        this.accounttype = accounttype;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Accepts any Integer, including null; no range or allowed-value check is made.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }
}
