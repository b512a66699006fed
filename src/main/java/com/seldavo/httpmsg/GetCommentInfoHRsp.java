/*
 * A reply with a count and a CommentInfo list; count is its own field, and the list starts null.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.CommentInfo;

import java.util.ArrayList;

public class GetCommentInfoHRsp extends HttpBaseResponse {
    private int count;
    private ArrayList<CommentInfo> commentinfo;

    public int getCount() {
        return count;
    }

    public ArrayList<CommentInfo> getCommentinfo() {
        return commentinfo;
    }
}
