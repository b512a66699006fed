/*
 * Base response for a single topic: an account id, an int like value and a nested topic data
 * object. Because like is a primitive it defaults to 0 when absent from the JSON, while accountid
 * and topicdata default to null.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.TopicData;

public class GetTopicInfoHRsp extends HttpBaseResponse {
    private String accountid;
    private int like;
    private TopicData topicdata;
    public String getAccountid() {
        return accountid;
    }
    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }
    public int getLike() {
        return like;
    }
    public void setLike(int like) {
        this.like = like;
    }
    public TopicData getTopicdata() {
        return topicdata;
    }
    public void setTopicdata(TopicData topicdata) {
        this.topicdata = topicdata;
    }
}
