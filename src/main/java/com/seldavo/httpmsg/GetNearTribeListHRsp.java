/*
 * Base response extended with a count and a list of tribe records. The JSON key must be spelled
 * tribelist for Gson to fill the list; otherwise it stays null.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.TribeInfo;

import java.util.ArrayList;

public class GetNearTribeListHRsp extends HttpBaseResponse {
    private int count;
    private ArrayList<TribeInfo> tribelist;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<TribeInfo> getTribelist() {
        return tribelist;
    }

    public void setTribelist(ArrayList<TribeInfo> tribelist) {
        this.tribelist = tribelist;
    }

}
