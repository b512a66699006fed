/*
 * Base response extended with a count and a list of joined-topic records. Gson fills both by exact
 * field name, and the list stays null when the topics key is absent.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.JoinedTopicInfo;

import java.util.ArrayList;

public class GetJoinedTopicsHRsp extends HttpBaseResponse {
    private int count;
    private ArrayList<JoinedTopicInfo> topics;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<JoinedTopicInfo> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<JoinedTopicInfo> topics) {
        this.topics = topics;
    }

}
