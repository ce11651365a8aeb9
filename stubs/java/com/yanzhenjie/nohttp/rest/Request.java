// Replacement for NoHttp's request: the URL, the method and the form parameters to send; a
// subclass turns the body of the answer into its result type.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {
    private final String mUrl;
    private final RequestMethod mMethod;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public Request(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method;
    }

    public void add(Map<String, String> params) {
        mParams.putAll(params);
    }

    String getUrl() {
        return mUrl;
    }

    RequestMethod getRequestMethod() {
        return mMethod;
    }

    Map<String, String> getParams() {
        return mParams;
    }

    /**
     * Only the body and the Content-Type are passed in here. NoHttp's parseResponse gets the
     * response headers together with the body.
     */
    protected abstract T parseResponse(byte[] body, String contentType);
}
