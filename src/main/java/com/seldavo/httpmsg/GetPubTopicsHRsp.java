/*
 * Base response extended with a count and a list of created-topic records under the key topics,
 * the same key that GetJoinedTopicsHRsp uses for a different element type.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.CreateTopicInfo;

import java.util.ArrayList;

public class GetPubTopicsHRsp extends HttpBaseResponse {
    private int count;
    private ArrayList<CreateTopicInfo> topics;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<CreateTopicInfo> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<CreateTopicInfo> topics) {
        this.topics = topics;
    }

}
