/*
 * Plain row object for the table of logged-in accounts. The no-argument constructor leaves every
 * field null, and the full constructor fills all nine fields. Wrapper types let each value be null
 * when unset; sex and infoversion are Integer, so unboxing a null one into an int throws
 * NullPointerException.
 */
package com.seldavo.db;

/**
 * One account that logged in on this device: what the login panel shows and the password it logs
 * in with again (kept encrypted, see DBTranslate).
 */
public class TBLastestLogined {

    private Long uid;
    private String accountid;
    private String accountname;
    private String nickname;
    private String headaddr;
    private Integer sex;
    private Integer infoversion;
    /**
     * Kept exactly as given: this class neither encrypts nor decrypts, so setPassword must receive
     * the value in its stored form.
     */
    private String password;
    /**
     * Held as text, so any sort or comparison on it is by characters, not by time.
     */
    private String logintime;

    /**
     * Leaves every field null, for code that fills a row through the setters.
     */
    public TBLastestLogined() {
    }

    public TBLastestLogined(Long uid, String accountid, String accountname, String nickname, String headaddr, Integer sex, Integer infoversion, String password, String logintime) {
        this.uid = uid;
        this.accountid = accountid;
        this.accountname = accountname;
        this.nickname = nickname;
        this.headaddr = headaddr;
        this.sex = sex;
        this.infoversion = infoversion;
        this.password = password;
        this.logintime = logintime;
    }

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

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadaddr() {
        return headaddr;
    }

    public void setHeadaddr(String headaddr) {
        this.headaddr = headaddr;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getInfoversion() {
        return infoversion;
    }

    public void setInfoversion(Integer infoversion) {
        this.infoversion = infoversion;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLogintime() {
        return logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }
}
