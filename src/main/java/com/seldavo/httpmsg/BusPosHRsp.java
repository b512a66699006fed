/*
 * A reply carrying a line name, followed, start and end station names, start and end times, and
 * RTBusInfo entries, on top of the base result fields.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.RTBusInfo;

import java.util.ArrayList;

public class BusPosHRsp extends HttpBaseResponse {
    private String linename = "";
    private String followstation = "";
    private String startstation = "";
    private String endstation = "";
    private String starttime = "";
    private String endtime = "";
    /**
     * Unlike the string fields, which start empty, this list starts null and this class never sets
     * it, so callers must check it for null.
     */
    private ArrayList<RTBusInfo> rtbusinfo;

    public String getLinename() {
        return linename;
    }

    public String getFollowstation() {
        return followstation;
    }

    public String getStartstation() {
        return startstation;
    }

    public String getEndstation() {
        return endstation;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public ArrayList<RTBusInfo> getRtbusinfo() {
        return rtbusinfo;
    }
}
