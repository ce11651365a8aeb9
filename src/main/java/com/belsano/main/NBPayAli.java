/*
 * Opens a full-screen WebView that loads a payment page for one order and turns the page's
 * navigation into result codes for the caller's NBResult. The page URL is built from the pay host,
 * ConstNB.API_PAY_ALIPAY_WEB and the URL-encoded goods fields. NBLoading is shown before the load
 * and hidden when a page finishes or fails. Links with an alipay scheme go to other apps and
 * http(s) links load in place. URLs ending in the success or fail marker close the dialog and
 * report 304 or 305, and the close button reports 306.
 */
package com.belsano.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belsano.helper.NBLoading;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 支付宝支付
 */
@SuppressLint("SetJavaScriptEnabled")
class NBPayAli {

    private final String TAG = "NBAliPay";

    private Activity mActivity;

    private Dialog mPayDialog;

    protected NBPayAli(Activity context) {
        this.mActivity = context;
    }

    /**
     * 开始
     */
    protected void start(NBPayInfo payInfo, JSONObject sdkPayInfo, final NBResult nbpayResult) {
        NBUtils.log(TAG, this.getClass().getName() + "开始:" + sdkPayInfo.optString("sdk_order_id"));

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        final View view = inflater.inflate(R.layout.nbpay_webview, null);

        WebView webview = (WebView) view.findViewById(R.id.nbpay_webview);
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both tests match "alipays:" links, since those also start with "alipay". The
                // link is sent out as a VIEW intent, and a failure to start it is swallowed, so
                // the page stays open.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        mActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {
                    }
                }
                // This check runs for every URL after the scheme test. A marker URL therefore
                // closes this dialog and reports to NBPay's callback, which then shows its result
                // screen.
                if (url.endsWith("belsano_e9jGvY8C_success")) {
                    mPayDialog.dismiss();
                    nbpayResult.onResult(304, NBResult.DEFAULT_RESULT);
                } else if (url.endsWith("belsano_e9jGvY8C_fail")) {
                    mPayDialog.dismiss();
                    nbpayResult.onResult(305, NBResult.DEFAULT_RESULT);
                }

                // 普通网页链接在当前WebView内加载
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                }

                // Returning true for every URL means the WebView never navigates on its own, so a
                // URL that is not http(s), an alipay link or a marker goes nowhere.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Either end of a load hides the spinner that was shown just before loadUrl.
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

        // The dialog is created once per instance; a repeated start() on the same instance only
        // swaps the new view in.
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
        try {
            // The query holds the order id as stored and the goods name and description
            // URL-encoded as UTF-8. The amount is "1" when ConstNB.DEBUG is set, otherwise
            // sdk_order_amount.
            String payUrl = String
                    .format("%s%s?sdk_order_id=%s&goods_name=%s&goods_desc=%s&order_amount=%s",
                            "https://pay-api.example", ConstNB.API_PAY_ALIPAY_WEB,
                            sdkPayInfo.optString("sdk_order_id"),
                            URLEncoder.encode(payInfo.getGoodsName(), "UTF-8"),
                            URLEncoder.encode(payInfo.getGoodsDesc(), "UTF-8"),
                            (ConstNB.DEBUG ? "1" : sdkPayInfo.optString("sdk_order_amount")));

            NBLoading.getInstance().setLabel("加载中...").show();
            webview.loadUrl(payUrl);
        } catch (Exception ex) {
            // Any exception while building or loading the URL, such as from encoding a null goods
            // name, closes the dialog and reports 305, so NBPay shows its failure screen.
            mPayDialog.dismiss();
            nbpayResult.onResult(305, NBResult.DEFAULT_RESULT);
        }
    }
}
