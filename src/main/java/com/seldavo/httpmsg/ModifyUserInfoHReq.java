/*
 * Holds an account id, a token and an encrypted string made from any set of key/value pairs.
 */
package com.seldavo.httpmsg;

import com.seldavo.util.SafeUtil;

import java.util.HashMap;
import java.util.Map;

public class ModifyUserInfoHReq {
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

    /**
     * Pairs are joined as key=value with & between them in HashMap iteration order, which is not
     * fixed, so {a=1, b=2} may give "a=1&b=2" or "b=2&a=1". An empty map passes an empty string to
     * encryptData.
     */
    public void setParams(HashMap<String, String> info) {
        String tmp = "";
        for (Map.Entry<String, String> entry : info.entrySet()) {
            if (!tmp.isEmpty()) {
                tmp += "&";
            }
            tmp += entry.getKey() + "=" + entry.getValue();
        }
        params = SafeUtil.getInstance().encryptData(tmp);
    }
}
