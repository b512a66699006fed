/*
 * Holds an account id, a token and an encrypted string of two welcome texts and a gender int.
 */
package com.seldavo.httpmsg;

import com.seldavo.util.SafeUtil;

public class RadarParamHReq {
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

    public void setParams(String welcomewords1, String welcomewords2, int gender) {
        // Example: ("hi", "yo", 2) encrypts "welcomewords1=hi&welcomewords2=yo&gender=2"; params
        // stays "" until this runs.
        String tmp = "welcomewords1=" + welcomewords1 + "&" + "welcomewords2="
                + welcomewords2 + "&" + "gender=" + gender;
        params = SafeUtil.getInstance().encryptData(tmp);
    }
}
