/*
 * Request bean for fetching comment info: the caller's account id and token, the target and topic
 * ids, and pos, which is kept as a string unlike HReqTag's int pos. All five fields default to
 * empty strings, so they read back empty unless a setter stores null.
 */
package com.seldavo.httpmsg;

public class GetCommentInfoHReq {
    private String accountId = "";
    private String token = "";
    private String targetid = "";
    private String topicid = "";
    private String pos = "";

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTargetid() {
        return targetid;
    }

    public void setTargetid(String targetid) {
        this.targetid = targetid;
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

}
