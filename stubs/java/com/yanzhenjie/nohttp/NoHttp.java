// Replacement for NoHttp's entry point: keeps the timeouts from Config, makes request and
// download queues, and opens the connections they use (java.net.HttpURLConnection).
// Setting: the system property nohttp.baseUrl (e.g. http://127.0.0.1:8123); when set, the
// scheme, host and port of every request URL are replaced by it, path and query kept; when not
// set, the URLs stand.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NoHttp {
    private static int sConnectTimeout = 10 * 1000;
    private static int sReadTimeout = 10 * 1000;

    public static void initialize(Context context, Config config) {
        sConnectTimeout = config.mConnectTimeout;
        sReadTimeout = config.mReadTimeout;
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue(3);
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String filename,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, filename, isRange, isDeleteOld);
    }

    /** The URL actually requested: the setting's scheme, host and port with the URL's path and query. */
    public static String realUrl(String url) throws IOException {
        String base = System.getProperty("nohttp.baseUrl");
        if (base == null || base.isEmpty()) {
            return url;
        }
        URL u = new URL(url);
        URL b = new URL(base);
        // An empty path becomes "/", and a base with no port gives -1, so the scheme's default
        // port is used; the real NoHttp requests every URL unchanged.
        String file = u.getFile().isEmpty() ? "/" : u.getFile();
        return new URL(b.getProtocol(), b.getHost(), b.getPort(), file).toString();
    }

    /** Opens a connection to the real URL with the configured timeouts. */
    public static HttpURLConnection openConnection(String url, RequestMethod method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(realUrl(url)).openConnection();
        connection.setConnectTimeout(sConnectTimeout);
        connection.setReadTimeout(sReadTimeout);
        connection.setRequestMethod(method.name());
        connection.setUseCaches(false);
        return connection;
    }

    public static class Config {
        private int mConnectTimeout = 10 * 1000;
        private int mReadTimeout = 10 * 1000;

        /**
         * The executor is ignored and connections always use HttpURLConnection, unlike the real
         * config, which sends requests through the given executor.
         */
        public Config setNetworkExecutor(OkHttpNetworkExecutor executor) {
            return this;
        }

        public Config setConnectTimeout(int timeout) {
            mConnectTimeout = timeout;
            return this;
        }

        public Config setReadTimeout(int timeout) {
            mReadTimeout = timeout;
            return this;
        }
    }
}
