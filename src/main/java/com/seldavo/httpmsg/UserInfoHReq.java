/*
 * Holds an account id, a token and an encrypted string of a target id and a type text.
 */
package com.seldavo.httpmsg;

import com.seldavo.util.SafeUtil;

public class UserInfoHReq {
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

    public void setParams(String targetid, String type) {
        // Example: ("42", "1") encrypts "targetid=42&type=1"; params keeps its "" default until
        // this runs.
        String tmp = "targetid=" + targetid + "&" + "type=" + type;
        params = SafeUtil.getInstance().encryptData(tmp);
    }
}
