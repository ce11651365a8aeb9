/*
 * Pays for one order in two steps. It first posts the order id, goods name and amount to the pay
 * host's ConstNB.API_PAY_WEIXIN_ORDER endpoint, then loads the returned data.pay_url in a
 * full-screen WebView. The page's navigation maps onto the caller's NBResult as in the alipay
 * flow: marker URLs ending in success or fail close the dialog and report 304 or 305, and the
 * close button reports 306. If the order request fails, only a toast appears and the callback is
 * not called. NBLoading covers the request and then the page load.
 */
package com.belsano.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信支付
 */
@SuppressLint("SetJavaScriptEnabled")
class NBPayWx {

    private final String TAG = "NBAliWx";

    private Activity mActivity;

    private Dialog mPayDialog;

    protected NBPayWx(Activity context) {
        this.mActivity = context;
    }

    /**
     * No dialog is built until the order request succeeds, because webviewShow runs only from
     * onSuccess.
     */
    protected void start(NBPayInfo payInfo, JSONObject sdkPayInfo, final NBResult nbpayResult) {

        NBUtils.log(TAG, this.getClass().getName() + "开始:" + sdkPayInfo.optString("sdk_order_id"));

        NBLoading.getInstance().setLabel("加载中...").show();

        // -----> 获取redirectUrl <---------------------
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sdk_order_id", sdkPayInfo.optString("sdk_order_id"));
        params.put("goods_name", payInfo.getGoodsName());
        // As in NBPayAli, the amount is sent as "1" when ConstNB.DEBUG is set.
        params.put("order_amount", (ConstNB.DEBUG ? "1" : sdkPayInfo.optString("sdk_order_amount")));

        NBHTTP.getInstance().post("https://pay-api.example" + ConstNB.API_PAY_WEIXIN_ORDER,
                NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        NBLoading.getInstance().hide();

                        JSONObject responseData = response.optJSONObject("data");
                        // Only data.pay_url is read from the response, and it becomes the page the
                        // WebView opens.
                        String redirectUrl = responseData.optString("pay_url");
                        webviewShow(redirectUrl, nbpayResult);
                    }

                    @Override
                    public void onFailed(JSONObject resultObject) {
                        // No result code goes to nbpayResult here, so the caller's dialog stays on
                        // the method list and the user can submit again.
                        NBLoading.getInstance().hide();
                        Toast.makeText(mActivity, "下单失败，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void webviewShow(String redirectUrl, final NBResult nbpayResult) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        final View view = inflater.inflate(R.layout.nbpay_webview, null);

        WebView webview = (WebView) view.findViewById(R.id.nbpay_webview);
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // weixin: links leave the WebView as a VIEW intent; if no activity can take one,
                // the exception is swallowed and the page stays as it is.
                if (url.startsWith("weixin:")) {
                    try {
                        mActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {
                    }
                    return true;

                } else if (url.endsWith("belsano_e9jGvY8C_success")) {
                    NBUtils.log(TAG, "belsano_e9jGvY8C_success");
                    mPayDialog.dismiss();
                    nbpayResult.onResult(304, NBResult.DEFAULT_RESULT);
                    return true;

                } else if (url.endsWith("belsano_e9jGvY8C_fail")) {
                    mPayDialog.dismiss();
                    nbpayResult.onResult(305, NBResult.DEFAULT_RESULT);
                    return true;

                } else {
                    // Any other URL goes to the default WebViewClient handling, which lets the
                    // WebView load it itself. NBPayAli, by contrast, loads only http(s) URLs.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                NBLoading.getInstance().hide();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                NBLoading.getInstance().hide();
            }
        });

        view.findViewById(R.id.nbpay_webview_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayDialog.dismiss();
                nbpayResult.onResult(306, NBResult.DEFAULT_RESULT);
            }
        });


        // The dialog is created once per instance; later calls on the same instance only swap the
        // view in.
        if (mPayDialog == null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            mPayDialog = new Dialog(mActivity, R.style.FullScreen);
            mPayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mPayDialog.setContentView(view);
            mPayDialog.getWindow().setLayout(outMetrics.widthPixels, outMetrics.heightPixels);
            mPayDialog.show();

        } else {
            mPayDialog.setContentView(view);
        }

        /* Start */
        NBLoading.getInstance().setLabel("加载中...").show();

        // The spinner shows again for the page load, since the one from start() was hidden when
        // the order request returned. Only the exact release strings 4.4.3 and 4.4.4 take the
        // script path, which loads a small HTML page with the pay host as base URL whose script
        // sets window.location to redirectUrl.
        String version = Build.VERSION.RELEASE;
        if ("4.4.3".equals(version) || "4.4.4".equals(version)) {
            //low version
            String redirectUrlHtml = "<script>window.location.href=\"" + redirectUrl + "\";</script>";
            webview.loadDataWithBaseURL(
                    "https://pay-api.example", // baseUrl
                    redirectUrlHtml, // data
                    "text/html", // mimeType
                    "utf-8", // encoding
                    null); // historyUrl

        } else {
            // Every other release loads redirectUrl directly, with a Referer header set to the
            // same pay host that the script path uses as its base URL.
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", "https://pay-api.example");
            webview.loadUrl(redirectUrl, extraHeaders);
        }
    }
}
