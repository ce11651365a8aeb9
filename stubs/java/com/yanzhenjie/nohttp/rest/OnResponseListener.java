// Replacement for NoHttp's response listener: told on the main thread when a request starts,
// succeeds (any HTTP status with a body) or fails (an exception), and finishes.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {
    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
