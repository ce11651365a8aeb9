// Replacement for NoHttp's response: the HTTP status, the parsed body, or the exception that
// stopped the request.
package com.yanzhenjie.nohttp.rest;

/**
 * NoHttp's Response also gives the headers, which this one lacks.
 */
public class Response<T> {
    private final int mResponseCode;
    private final T mResult;
    private final Exception mException;

    Response(int responseCode, T result, Exception exception) {
        mResponseCode = responseCode;
        mResult = result;
        mException = exception;
    }

    public int responseCode() {
        return mResponseCode;
    }

    public T get() {
        return mResult;
    }

    public Exception getException() {
        return mException;
    }
}
