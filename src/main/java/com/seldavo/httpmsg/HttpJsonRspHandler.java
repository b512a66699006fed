/*
 * Adapts the async client's JSON callbacks to two simpler hooks that subclasses override.
 * parseResponse decodes the body, unwraps a ResponseInfo member if present, and then builds either
 * a Gson object of the class given at construction or a plain JSON value. Non-JSON text comes back
 * as the raw string. Failures are reduced to the status code and its text form.
 */
package com.seldavo.httpmsg;

import com.google.gson.Gson;
import com.seldavo.util.Logger;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpJsonRspHandler extends JsonHttpResponseHandler {
    /**
     * One Gson instance is shared by every handler, so no Gson is built per request.
     */
    private static Gson mGson = new Gson();
    private Class<?> mClass = null;
    private Logger mLogger = Logger.getLogger(HttpJsonRspHandler.class);

    public HttpJsonRspHandler() {

    }

    public HttpJsonRspHandler(Class<?> cls) {
        mClass = cls;
    }

    /**
     * Hook for subclasses. It is empty here, so a parsed success is ignored unless a subclass
     * overrides it.
     */
    public void onSuccess(HttpBaseResponse baseRsp) {

    }

    public void onFailure(int statusCode, String statusDescrpt) {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
            JSONObject response) {
        if (response == null) {
            return;
        }
        Object obj = response;
        if (obj instanceof HttpBaseResponse) {
            HttpBaseResponse baseRsp = (HttpBaseResponse) obj;
            onSuccess(baseRsp);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
            JSONObject errorResponse) {
        // The description is just the status code as text, for example 404 becomes "404". The
        // throwable and the error body are dropped.
        String strStatusDscrpt = "" + statusCode;
        onFailure(statusCode, strStatusDscrpt);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            String responseString, Throwable throwable) {
        String strStatusDscrpt = "" + statusCode;
        onFailure(statusCode, strStatusDscrpt);
    }

    private String removeTag(String response) throws JSONException {
        // JSON 数组没有外层 "ResponseInfo" 标签，原样返回
        if (!response.startsWith("{")) {
            return response;
        }
        // For a wrapped string value, {"ResponseInfo":"{\"count\":2}"} yields {"count":2}. An
        // object without that member is returned unchanged.
        JSONObject json = new JSONObject(response);
        if (json.has("ResponseInfo")) {
            return json.getString("ResponseInfo");
        }
        return response;
    }

    @Override
    protected Object parseResponse(byte[] responseBody) throws JSONException {
        Object rsp = null;
        if (null == responseBody)
            return null;

        String resStr = null;
        try {
            resStr = new String(responseBody, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (null == resStr)
            return null;

        // Trimming lets a body with leading whitespace or a trailing newline still pass the brace
        // and bracket test below.
        resStr = resStr.trim();

        mLogger.i(resStr);

        // Only bodies that look like JSON are parsed. Gson syntax errors surface as unchecked
        // exceptions rather than falling back to the raw text.
        if (resStr.startsWith("{") || resStr.startsWith("[")) {
            String strRspInfo = removeTag(resStr);
            if (mClass != null) {
                rsp = mGson.fromJson(strRspInfo, mClass);
            } else {
                rsp = new JSONTokener(strRspInfo).nextValue();
            }
        }

        // Falls back to the raw trimmed string when the text was not JSON-shaped or when Gson
        // produced null.
        if (null == rsp) {
            rsp = resStr;
        }

        return rsp;
    }

}
