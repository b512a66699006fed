/*
 * Holds an account id, a token and an encrypted string of a radar int and an address.
 */
package com.seldavo.httpmsg;

import com.seldavo.util.SafeUtil;

public class RadarCtlHReq {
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

    public void setParams(int radar, String address) {
        // Example: (1, "X") encrypts "radar=1&address=X"; the address goes in as given, and null
        // becomes the text null.
        String tmp = "radar=" + radar + "&" + "address=" + address;
        params = SafeUtil.getInstance().encryptData(tmp);
    }
}
