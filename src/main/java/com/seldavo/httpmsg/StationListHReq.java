/*
 * Request bean for the station list: account id, token and a location string that is encrypted
 * when set from two numbers.
 */
package com.seldavo.httpmsg;

import com.seldavo.util.SafeUtil;

public class StationListHReq {
    private String accountid = "";
    private String token = "";
    private String latlng = "";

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

    public String getLatlng() {
        return latlng;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    /**
     * Joins lng first, then lat, so 116 and 39 give 116&39, and stores only the encrypted result.
     * The string overload stores its argument unchanged.
     */
    public void setLatlng(long lng, long lat) {
        String tmp = String.valueOf(lng) + "&" + String.valueOf(lat);
        tmp = SafeUtil.getInstance().encryptData(tmp);
        this.latlng = tmp;
    }
}
