/*
 * Holds an account id, a token and an encrypted comma-separated list under the key btlist.
 */
package com.seldavo.httpmsg;

import com.seldavo.util.SafeUtil;

import java.util.List;

public class UpdateBtHReq {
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

    public void setParams(List<String> btlist) {
        // Commas go only between items: ["a","b","c"] gives "btlist=a,b,c", one item gives
        // "btlist=a", and an empty list gives "btlist=".
        String tmp = "btlist=";
        for (int i = 0; i < btlist.size(); i++) {
            tmp += btlist.get(i);
            if (i + 1 < btlist.size()) {
                tmp += ",";
            }
        }
        params = SafeUtil.getInstance().encryptData(tmp);
    }
}
