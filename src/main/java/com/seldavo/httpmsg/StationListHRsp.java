/*
 * Base response extended with a count and a stationlist of near-station records. Gson fills the
 * fields by name, so the key must be stationlist, and nothing checks count against the list size.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.NearStationInfo;

import java.util.ArrayList;

public class StationListHRsp extends HttpBaseResponse {
    private int count;
    private ArrayList<NearStationInfo> stationlist;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<NearStationInfo> getStationlist() {
        return stationlist;
    }

    public void setStationlist(ArrayList<NearStationInfo> stationlist) {
        this.stationlist = stationlist;
    }

}
