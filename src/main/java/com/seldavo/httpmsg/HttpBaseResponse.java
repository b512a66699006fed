/*
 * Serves as the base of the reply classes here, holding the numeric result and the error text.
 */
package com.seldavo.httpmsg;

import org.json.JSONObject;

/**
 * Envelope of every webapp and rtbus reply: result 0 is success, errmsg the server's text
 * otherwise. It is a JSONObject so that JsonHttpResponseHandler hands the parsed reply on to
 * HttpJsonRspHandler.onSuccess(int, Header[], JSONObject).
 */
public class HttpBaseResponse extends JSONObject {
    /**
     * Defaults to 0, the success value, so an instance whose result was never filled reads as
     * success.
     */
    private int result;
    private String errmsg = "";

    public int getResult() {
        return result;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
