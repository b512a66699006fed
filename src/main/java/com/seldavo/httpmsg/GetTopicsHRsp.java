/*
 * A reply with a count and a TopicInfo list; count is a separate field, and the list starts null.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.TopicInfo;

import java.util.ArrayList;

public class GetTopicsHRsp extends HttpBaseResponse {
    private int count;
    private ArrayList<TopicInfo> topics;

    public int getCount() {
        return count;
    }

    public ArrayList<TopicInfo> getTopics() {
        return topics;
    }
}
