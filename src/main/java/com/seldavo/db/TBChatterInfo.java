/*
 * A plain data holder of eight boxed fields keyed by uid, with getters and setters and no logic.
 * It has no DAO in this package, so nothing shown here reads or writes it to a database. Every
 * field, including uid, is an object type, so each can be null and a caller cannot tell an unset
 * value from a stored one without checking for null.
 */
package com.seldavo.db;

public class TBChatterInfo {

    private Long uid;
    private String headimage;
    private String nickname;
    private String msgTip;
    private Long msgTime;
    /**
     * Boxed, so an unset count is null rather than 0; check for null before unboxing to avoid a
     * NullPointerException.
     */
    private Integer msgCount;
    private Integer msgtype;
    private Long loginuid;

    public TBChatterInfo() {
    }

    /**
     * Sets only uid and leaves every other field null.
     */
    public TBChatterInfo(Long uid) {
        this.uid = uid;
    }

    /**
     * The arguments are assigned in the order of the field declarations, so call sites must pass
     * them in that order.
     */
    public TBChatterInfo(Long uid, String headimage, String nickname, String msgTip, Long msgTime, Integer msgCount, Integer msgtype, Long loginuid) {
        this.uid = uid;
        this.headimage = headimage;
        this.nickname = nickname;
        this.msgTip = msgTip;
        this.msgTime = msgTime;
        this.msgCount = msgCount;
        this.msgtype = msgtype;
        this.loginuid = loginuid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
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

    public Long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(Long msgTime) {
        this.msgTime = msgTime;
    }

    public Integer getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(Integer msgCount) {
        this.msgCount = msgCount;
    }

    public Integer getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(Integer msgtype) {
        this.msgtype = msgtype;
    }

    public Long getLoginuid() {
        return loginuid;
    }

    public void setLoginuid(Long loginuid) {
        this.loginuid = loginuid;
    }

}
