/*
 * Holds an account id, a token and an encrypted parameter string built from a city id, line name,
 * station name, direction and opt value. setParams stores only what SafeUtil's encryptData
 * returns.
 */
package com.seldavo.httpmsg;

import com.seldavo.util.SafeUtil;

public class AddBusLineHReq {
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

    public void setParams(String cityid, String linename, String stationname,
            String direction, int opt) {
        // Example: ("1","2","S","0",1) gives "cityid=1&linename=2&stationname=S&direction=0&opt=1"
        // before encryption; a null argument is written as the text null.
        String tmp = "cityid=" + cityid + "&" + "linename=" + linename + "&"
                + "stationname=" + stationname + "&" + "direction=" + direction
                + "&" + "opt=" + opt;
        params = SafeUtil.getInstance().encryptData(tmp);
    }
}
