/*
 * Static entry point for HTTP calls, backed by one shared asynchronous client and one shared
 * blocking client for the whole process. The async methods pass the request to the library, which
 * reports back through the given handler, such as an HttpJsonRspHandler. syncGet assembles its own
 * query string, sends the GET on the calling thread and returns the raw response.
 */
package com.seldavo.httpmsg;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpManager {
    /**
     * A single instance for the whole process, so its state is shared by every async request.
     */
    private static AsyncHttpClient mAsyncClient = new AsyncHttpClient();
    private static HttpClient mSyncClient = new DefaultHttpClient();

    public static void asyncGet(String url,
            AsyncHttpResponseHandler responseHandler) {
        mAsyncClient.get(url, responseHandler);
    }

    /*
     * 带有 headers 和 params
     */
    public static void asyncGet(String url, HashMap<String, String> header,
            RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // 构造 Header
        if (null != header) {
            // Each map entry is added to the shared client through addHeader before the GET is
            // issued. A null map adds nothing.
            Iterator<Map.Entry<String, String>> iter = header.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                mAsyncClient.addHeader(key, value);
            }
        }

        // 使用 params
        mAsyncClient.get(url, params, responseHandler);
    }

    public static void asyncPost(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        mAsyncClient.post(url, params, responseHandler);
    }

    public static HttpResponse syncGet(String url,
            LinkedHashMap<String, String> headers,
            LinkedHashMap<String, String> params) {
        String strUrl = url;
        String strParam = "";
        // The query is built only when params has entries. For example, {a:"x y", b:"1"} gives
        // ?a=x%20y&b=1: keys are appended as given, values are percent-encoded, and LinkedHashMap
        // keeps insertion order.
        if ((null != params) && (params.size() > 0)) {
            strParam += "?";
            Iterator<Map.Entry<String, String>> iterParams = params.entrySet()
                    .iterator();
            while (iterParams.hasNext()) {
                Map.Entry<String, String> entry = iterParams.next();
                String key = entry.getKey();
                String value = entry.getValue();
                strParam += key;
                strParam += "=";
                strParam += Uri.encode(value);
                // The ampersand goes only between pairs, never after the last one.
                if (iterParams.hasNext()) {
                    strParam += "&";
                }
            }
        }

        strUrl += strParam;

        HttpGet getMethod = new HttpGet(strUrl);
        // Headers are set on this single request, and setHeader replaces any earlier header of the
        // same name.
        if ((null != headers) && (headers.size() > 0)) {
            Iterator<Map.Entry<String, String>> iterHeaders = headers.entrySet()
                    .iterator();
            while (iterHeaders.hasNext()) {
                Map.Entry<String, String> entry = iterHeaders.next();
                String key = entry.getKey();
                String value = entry.getValue();
                getMethod.setHeader(key, value);
            }
        }

        // Protocol and I/O errors are printed and swallowed, so a null return means the request
        // failed. Callers must null-check the result before reading it.
        HttpResponse rsp = null;
        try {
            rsp = mSyncClient.execute(getMethod);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rsp;
    }

}
