/*
 * Holds an account id, a token and an encrypted comma-separated list under the key wifilist.
 */
package com.seldavo.httpmsg;

import com.seldavo.util.SafeUtil;

import java.util.ArrayList;

public class UpdateWifiHReq {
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

    public void setParams(ArrayList<String> wifilist) {
        // Items are written in list order with commas only between them: ["x","y"] gives
        // "wifilist=x,y", and an empty list gives "wifilist="; a null list throws.
        String tmp = "wifilist=";
        for (int i = 0; i < wifilist.size(); i++) {
            tmp += wifilist.get(i);
            if (i + 1 < wifilist.size()) {
                tmp += ",";
            }
        }
        params = SafeUtil.getInstance().encryptData(tmp);
    }
}
