/*
 * Base response wrapping one radar parameter object under the JSON key radarparam. The field is
 * null when that key is absent.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.RadarInfo;

public class RadarParamHRsp extends HttpBaseResponse {
    private RadarInfo radarparam;

    public RadarInfo getRadarparam() {
        return radarparam;
    }

    public void setRadarparam(RadarInfo radarparam) {
        this.radarparam = radarparam;
    }

}
