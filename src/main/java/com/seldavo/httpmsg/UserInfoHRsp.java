/*
 * A reply adding one HUserInfo, null until set, to the base result fields.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.HUserInfo;

public class UserInfoHRsp extends HttpBaseResponse {
    private HUserInfo userinfo;

    public HUserInfo getUserinfo() {
        return userinfo;
    }
}
