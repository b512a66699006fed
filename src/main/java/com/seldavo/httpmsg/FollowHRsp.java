/*
 * Response type for a follow query. It holds a count plus a list of small user records and a list
 * of relationship records. When HttpJsonRspHandler is built with this class, Gson fills the fields
 * by their exact names. A missing key leaves that list null, and nothing here checks count against
 * either list size.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.RelationShipInfo;
import com.seldavo.bean.SmallUserInfo;

import java.util.ArrayList;

public class FollowHRsp extends HttpBaseResponse {
    private int count;
    private ArrayList<SmallUserInfo> simpleuserinfos;
    private ArrayList<RelationShipInfo> relationships;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<SmallUserInfo> getSimpleuserinfos() {
        return simpleuserinfos;
    }

    public void setSimpleuserinfos(ArrayList<SmallUserInfo> simpleuserinfos) {
        this.simpleuserinfos = simpleuserinfos;
    }

    public ArrayList<RelationShipInfo> getRelationships() {
        return relationships;
    }

    public void setRelationships(ArrayList<RelationShipInfo> relationships) {
        this.relationships = relationships;
    }

}
