// Replacement for NoHttp's request queue: sends each request with HttpURLConnection on a thread
// pool (GET: parameters in the query string; POST: form-encoded body) and delivers onStart, then
// onSucceed or onFailed, then onFinish on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
    /** The requests sent and not yet answered on the main thread; the start waits for none. */
    public static final AtomicInteger IN_FLIGHT = new AtomicInteger();
    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(int threadPoolSize) {
        mExecutor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "NoHttp-request");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * Requests go straight to the pool in the order they are added, with no cache lookup. NoHttp's
     * queue also orders requests by priority and can answer from its cache.
     */
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        IN_FLIGHT.incrementAndGet();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(what);
            }
        });
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Response<T> response = perform(request);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getException() == null) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                        listener.onFinish(what);
                    }
                });
                IN_FLIGHT.decrementAndGet();
            }
        });
    }

    private static <T> Response<T> perform(Request<T> request) {
        HttpURLConnection connection = null;
        try {
            String query = encode(request.getParams());
            String url = request.getUrl();
            boolean post = request.getRequestMethod() == RequestMethod.POST;
            if (!post && query.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            connection = NoHttp.openConnection(url, request.getRequestMethod());
            if (post) {
                byte[] body = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = readAll(in);
            T result = request.parseResponse(body, connection.getContentType());
            return new Response<T>(code, result, null);
        } catch (Exception e) {
            return new Response<T>(-1, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
