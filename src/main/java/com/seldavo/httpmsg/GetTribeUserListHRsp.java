/*
 * Base response extended with a count and a userlist of tribe user records. NearUserListHRsp and
 * StationUserListHRsp use the same userlist key with other element types.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.TribeUserInfo;

import java.util.ArrayList;

public class GetTribeUserListHRsp extends HttpBaseResponse {
    private int count;

    private ArrayList<TribeUserInfo> userlist;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<TribeUserInfo> getUserlist() {
        return userlist;
    }

    public void setUserlist(ArrayList<TribeUserInfo> userlist) {
        this.userlist = userlist;
    }

}
