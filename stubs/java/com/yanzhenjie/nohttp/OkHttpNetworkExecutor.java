// Replacement for NoHttp's OkHttp network executor: only a marker handed to NoHttp.Config;
// requests are sent with java.net.HttpURLConnection (see NoHttp.openConnection).
package com.yanzhenjie.nohttp;

public class OkHttpNetworkExecutor {
}
