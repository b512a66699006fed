/*
 * Base response extended with a count and a list of followed-line records. When Gson parses it, a
 * missing lines key leaves the list null.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.FollowedLineInfo;

import java.util.ArrayList;

public class FollowedLinesHRsp extends HttpBaseResponse {
    private int count;
    private ArrayList<FollowedLineInfo> lines;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<FollowedLineInfo> getLines() {
        return lines;
    }

    public void setLines(ArrayList<FollowedLineInfo> lines) {
        this.lines = lines;
    }

}
