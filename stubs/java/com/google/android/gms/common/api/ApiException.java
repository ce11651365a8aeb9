// Stand-in for Play services' ApiException: a failed call with its status code
// (e.g. 12501 sign-in cancelled).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int mStatusCode;

    /**
     * The real one takes a Status.
     */
    public ApiException(int statusCode) {
        super(statusCode + ": ");
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
