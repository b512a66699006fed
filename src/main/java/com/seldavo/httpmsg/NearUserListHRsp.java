/*
 * Base response extended with a count and a userlist of near-user records. A missing userlist key
 * leaves the list null, and count is not checked against its size.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.NearUserInfo;

import java.util.ArrayList;

public class NearUserListHRsp extends HttpBaseResponse {
    private int count;
    private ArrayList<NearUserInfo> userlist;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<NearUserInfo> getUserlist() {
        return userlist;
    }

    public void setUserlist(ArrayList<NearUserInfo> userlist) {
        this.userlist = userlist;
    }

}
