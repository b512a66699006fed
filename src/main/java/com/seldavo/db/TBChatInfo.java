/*
 * Holds one row of the TBCHAT_INFO table, which TBChatInfoDao fills from a cursor and binds back
 * into insert and update statements. The fields follow the table's column order. Only seq, srcid
 * and dstid are primitives, to match that table's NOT NULL columns. The other fields are boxed so
 * that a null can stand for a SQL NULL.
 */
package com.seldavo.db;

/**
 * Entity mapped to table "TBCHAT_INFO".
 */
public class TBChatInfo {

    /**
     * Left null on a new entity; the DAO's updateKeyAfterInsert sets it to the row id after the
     * insert.
     */
    private Long id;
    /**
     * These three primitives default to 0 when not set and are always bound, because their columns
     * are declared NOT NULL.
     */
    private long seq;
    private long srcid;
    private long dstid;
    private String headimage;
    private String msgcontent;
    /**
     * Boxed, like msgstate and msgtype, so that a missing value is kept as null rather than turned
     * into 0.
     */
    private Long msgtime;
    private Integer msgstate;
    private Integer msgtype;

    public TBChatInfo() {
    }

    /**
     * Sets only the key and leaves every other field at its default of null or 0.
     */
    public TBChatInfo(Long id) {
        this.id = id;
    }

    public TBChatInfo(Long id, long seq, long srcid, long dstid, String headimage, String msgcontent, Long msgtime, Integer msgstate, Integer msgtype) {
        this.id = id;
        this.seq = seq;
        this.srcid = srcid;
        this.dstid = dstid;
        this.headimage = headimage;
        this.msgcontent = msgcontent;
        this.msgtime = msgtime;
        this.msgstate = msgstate;
        this.msgtype = msgtype;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public long getSrcid() {
        return srcid;
    }

    public void setSrcid(long srcid) {
        this.srcid = srcid;
    }

    public long getDstid() {
        return dstid;
    }

    public void setDstid(long dstid) {
        this.dstid = dstid;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public String getMsgcontent() {
        return msgcontent;
    }

    public void setMsgcontent(String msgcontent) {
        this.msgcontent = msgcontent;
    }

    public Long getMsgtime() {
        return msgtime;
    }

    public void setMsgtime(Long msgtime) {
        this.msgtime = msgtime;
    }

    public Integer getMsgstate() {
        return msgstate;
    }

    public void setMsgstate(Integer msgstate) {
        this.msgstate = msgstate;
    }

    public Integer getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(Integer msgtype) {
        this.msgtype = msgtype;
    }

}
