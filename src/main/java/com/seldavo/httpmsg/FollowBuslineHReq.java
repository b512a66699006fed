/*
 * Request bean for the bus-line follow action, carrying account id, token and a params string. The
 * list overload of setParams builds a query-style string from the action, the station and the line
 * ids, then stores only the encrypted form of that string.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.BuslineData;
import com.seldavo.util.SafeUtil;

import java.util.List;

public class FollowBuslineHReq {
    private String accountid = "";
    private String token = "";
    private String params = "";

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * On a null or empty list this returns at once and leaves params as it was. For example,
     * action 1, station s1 named n1 and lines a and b give
     * action=1&stationid=s1&stationname=n1&buslineids=a,b before encryption, and the values are
     * joined without escaping.
     */
    public void setParams(int action, String stationid, String stationname,
            List<BuslineData> buslineids) {
        if (buslineids == null || buslineids.isEmpty()) {
            return;
        }
        String tmp = "action=" + action + "&" + "stationid=" + stationid + "&"
                + "stationname=" + stationname + "&" + "buslineids=";
        for (int i = 0; i < buslineids.size(); i++) {
            tmp += buslineids.get(i).getBuslineid();
            if (i + 1 < buslineids.size()) {
                tmp += ",";
            }
        }
        tmp = SafeUtil.getInstance().encryptData(tmp);
        params = tmp;
    }
}
