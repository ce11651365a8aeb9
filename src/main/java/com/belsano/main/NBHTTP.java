/*
 * Wraps NoHttp for the SDK. init must run first: it stores the Context that the helpers below
 * read, and it builds an OkHttp-backed request queue and a download queue using ConstNB's pool
 * size and timeouts. getCommonReqParams adds device and game fields to a caller's map and signs
 * them through getSign. getJsonRequest sends a GET and hands the callback the parsed JSON, or null
 * on any failure. post turns every outcome into a {code, msg, data} object and counts only code
 * 200 as success. For codes 888 and 889 it also shows the message as a toast or a dialog.
 */
package com.belsano.main;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBUtils;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class NBHTTP {
    private static final String TAG = "NBHTTP";
    /**
     * Set only by init; getCommonReqParams, toasts and dialogs all read it, so they depend on init
     * having run.
     */
    private static Context sContext;
    private static NBHTTP sInstance;
    private RequestQueue mRequestQueue;
    private DownloadQueue mDownloadQueue;

    private NBHTTP() {
    }

    protected static synchronized NBHTTP getInstance() {
        if (sInstance == null) {
            synchronized (NBHTTP.class) {
                if (sInstance == null) {
                    sInstance = new NBHTTP();
                }
            }
        }
        return sInstance;
    }

    /**
     * Must run before getJsonRequest, post or download, since the queues they use are created
     * here.
     */
    protected void init(Context context) {
        NBHTTP.sContext = context;
        //开启日志
        Logger.setDebug(ConstNB.HTTP_DEBUG);
        Logger.setTag(NBHTTP.TAG);
        //初始化NoHttp
        NoHttp.initialize(
                NBHTTP.sContext,
                new NoHttp.Config().setNetworkExecutor(new OkHttpNetworkExecutor()).setConnectTimeout(ConstNB.HTTP_CONNECT_TIMEOUT)
                        .setReadTimeout(ConstNB.HTTP_READ_TIMEOUT)
        );
        //默认的请求队列
        mRequestQueue = NoHttp.newRequestQueue(ConstNB.HTTP_THREAD_POOL_SIZE);
        //默认的下载队列
        mDownloadQueue = NoHttp.newDownloadQueue();
    }

    /**
     * Mutates and returns the caller's own map, so any caller entries with these keys are
     * overwritten.
     */
    protected static Map<String, String> getCommonReqParams(Map<String, String> params) {
        BELSANO.getInstance().mLog("NB", "advertising NB获值:" + BELSANOApplication.advertising);
        params.put("game_id", ConstNB.GAME_ID);
        params.put("pf_key", ConstSDK.PF_KEY_TO_BELSANO);
        params.put("sdk_ver", ConstNB.VERSION);
        params.put("game_ver", NBUtils.getVersion(sContext));
        params.put("bundle_id", NBUtils.getBundleID(sContext));
        params.put("plat", "android");
        params.put("chid", NBUtils.getCHID(sContext));
        params.put("udid", BELSANOApplication.advertising);
        // Seconds, not milliseconds.
        params.put("time", NBUtils.currentTimeStampSec() + "");
        params.put("imei1", NBUtils.getImei1(sContext));
        params.put("imei2", NBUtils.getImei2(sContext));
        params.put("phonenum", NBUtils.getPhoneNumber(sContext));
        params.put("ua", NBUtils.getUa(sContext));
        params.put("mac", NBUtils.getMAC(sContext));
        params.put("meid", NBUtils.getMeid(sContext));
        params.put("uuid", NBUtils.getUUID());
        params.put("android_id", NBUtils.getAndroidId(sContext));
        if (ConstNB.DEBUG) {
            params.put("debug", "1");
        }
        // Added last so the signature covers every other entry; if the caller's map already held a
        // sign key, its old value is signed and then replaced.
        params.put("sign", getSign(params));
        return params;
    }

    protected static String getSign(Map<String, String> parameters) {
        StringBuffer sbUrl = new StringBuffer("");
        try {
            //参数排序
            parameters = NBUtils.sortMapByKey(parameters);
            Set<Map.Entry<String, String>> entrySet = parameters.entrySet();
            //参数拼接并编码
            for (Map.Entry<String, String> entry : entrySet) {
                String value = entry.getValue();
                // Null values are left out of the signed string entirely rather than encoded as
                // empty.
                if (value == null) {
                    continue;
                }
                sbUrl.append(URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&");
            }
            //去掉末尾的&后以GAME_KEY做HmacMd5获取签名串
            String sign = NBUtils.HmacMd5(sbUrl.length() > 1 ? sbUrl.substring(0, sbUrl.length() - 1) : "", ConstNB.GAME_KEY);
            // These placeholder strings are sent as the sign value when signing yields nothing or
            // throws, so requests still go out.
            return sign.isEmpty() ? "SIGN-NOT-UNSUPPORTED" : sign;
        } catch (Exception e) {
            return "URLENCODE-NOT-UNSUPPORTED";
        }
    }

    /**
     * Method: GET 以JSONObject形式返回
     */
    protected void getJsonRequest(String url, Map<String, String> params, final NBHTTPResult nbHTTPResult) {
        Request<String> request = new StringRequest(url, RequestMethod.GET);
        request.add(params);
        // Every request uses what = 0, so the listener cannot tell requests apart by that value.
        mRequestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                Logger.i("onSucceed:what/" + what + ",httpCode/" + response.responseCode() + ",httpBody:" + response.get());

                // A status other than 200, or a body that is not a JSON object, both reach
                // onFailed, so the caller gets null either way and no error details.
                if (response.responseCode() != HttpURLConnection.HTTP_OK) {
                    onFailed(what, response);
                } else {
                    JSONObject json;
                    try {
                        json = new JSONObject(response.get());
                    } catch (Exception e) {
                        onFailed(what, response);
                        return;
                    }
                    nbHTTPResult.onSuccess(json);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                nbHTTPResult.onFailed(null);
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * Method: POST 以JSONObject形式返回
     * description: 属于NBSDK标准接口
     */
    protected void post(String url, Map<String, String> params, final NBHTTPResult nbHTTPResult) {
        Request<String> request = new StringRequest(url, RequestMethod.POST);
        request.add(params);
        mRequestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                Logger.i("onSucceed:what/" + what + ",httpCode/" + response.responseCode() + ",httpBody:" + response.get());
                /**
                 * 创建JsonObject对象,目的为：若出现异常，依然能够返回统一JSon格式
                 */
                JSONObject jsonObject = null;
                try {
                    // Template for the normalised reply; org.json accepts = as well as a colon
                    // between a key and its value, and 999 marks a failure produced locally.
                    jsonObject = new JSONObject("{\"code\"=999,\"msg\"=\"\",\"data\"={}}");
                    if (response.responseCode() != HttpURLConnection.HTTP_OK) {
                        jsonObject.put("msg", "HTTP错误码:" + response.responseCode());
                    } else {
                        // The server reply must have an integer code and a string msg; if either
                        // is missing, the outer catch replaces everything with code 999 and the
                        // raw body.
                        JSONObject jResponse = new JSONObject(response.get());
                        jsonObject.put("code", jResponse.getInt("code"));
                        jsonObject.put("msg", jResponse.getString("msg"));
                        // data may be an object or an array; if it is neither, the exception goes
                        // to the outer catch.
                        try {
                            jsonObject.put("data", jResponse.getJSONObject("data"));
                        } catch (Exception e) {
                            jsonObject.put("data", jResponse.getJSONArray("data"));
                        }
                    }
                } catch (Exception e) {
                    // Starts again from a fresh template so no half-filled fields from the failed
                    // parse remain.
                    try {
                        jsonObject = new JSONObject("{\"code\"=999,\"msg\"=\"\",\"data\"={}}");
                        jsonObject.put("msg", "JSON解析错误：" + response.get());
                    } catch (Exception ex) {
                    }
                }
                //code为200视为成功，其他为失败；888弹Toast提示，889弹对话框提示
                int code = jsonObject.optInt("code");
                // Only 200 is success; for example, a reply with code 888 shows its msg as a toast
                // and then still goes to onFailed.
                if (code == 200) {
                    nbHTTPResult.onSuccess(jsonObject);
                } else {
                    if (code == 888) {
                        Toast.makeText(sContext, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
                    } else if (code == 889) {
                        new AlertDialog.Builder(sContext)
                                .setMessage(jsonObject.optString("msg"))
                                .setPositiveButton("知道了", null)
                                .setCancelable(false)
                                .create().show();
                    }
                    // Each non-200 code, 888 and 889 included, reaches the caller with the
                    // normalised object after any message has been shown.
                    nbHTTPResult.onFailed(jsonObject);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject("{\"code\"=999,\"msg\"=\"\",\"data\"={}}");
                    // Transport failures keep code 999 and put the exception message in msg.
                    jsonObject.put("msg", "HTTP发送失败：" + response.getException().getMessage());
                    nbHTTPResult.onFailed(jsonObject);
                } catch (Exception e) {
                    NBUtils.log(NBHTTP.TAG, "post:OnResponseListener:onFailed:因JSON异常失败，callback无法执行");
                }
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * 下载
     *
     * @param url         下载链接
     * @param fileFolder  缓存文件夹
     * @param fileName    文件名
     * @param downloadListener 回调与进度监听
     * @param cancelWhenError 是否删除已存在的旧文件
     */
    protected void download(String url, String fileFolder, String fileName, DownloadListener downloadListener, boolean cancelWhenError) {
        /**
         * 开启支持断点续传的下载任务
         */
        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(url, fileFolder, fileName, true, cancelWhenError);
        // what取值不能重复，否则Queue回调按照what找不到指定的下载对象。
        mDownloadQueue.add(0, downloadRequest, downloadListener);
    }
}
