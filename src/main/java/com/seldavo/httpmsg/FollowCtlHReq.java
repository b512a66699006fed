/*
 * Holds an account id, a token and an encrypted parameter string naming a target id and a boolean
 * flag sent as 1 or 0.
 */
package com.seldavo.httpmsg;

import com.seldavo.util.SafeUtil;

public class FollowCtlHReq {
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

    public void setParams(String targetid, boolean bAdd) {
        // Example: ("42", true) encrypts "targetid=42&badd=1", while false gives badd=0.
        String tmp = "targetid=" + targetid + "&" + "badd=" + (bAdd ? 1 : 0);
        params = SafeUtil.getInstance().encryptData(tmp);
    }
}
