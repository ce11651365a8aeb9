/*
 * Opens a full-screen dialog that hosts a WebView showing the bind-phone page at API_HOST, passing
 * uid, token and GAME_ID as query parameters. The page talks back by navigating to URLs that end
 * in one of two marker suffixes. The close marker only dismisses the dialog. The success marker
 * dismisses it and reports code 307 with NBResult.DEFAULT_RESULT. A loading indicator is shown
 * before the load starts and hidden when the page finishes or fails.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belsano.helper.NBLoading;
import com.belsano.helper.NBResult;
import com.belsano.manifest.R;

/**
 * 绑定手机
 */
public class NBBindPhone {
    private Activity mActivity;
    /**
     * Created on the first start call and kept afterwards; later calls reuse it and swap in a
     * newly inflated WebView.
     */
    private Dialog mBindPhoneDialog;

    protected NBBindPhone(Activity context) {
        this.mActivity = context;
    }

    protected void start(String uid, String token, final NBResult nbBindPhoneResult) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View bindPhoneView = inflater.inflate(R.layout.nbbindphone_webview, null);

        WebView bindPhoneWebView = (WebView) bindPhoneView.findViewById(R.id.nbbindphone_webview);
        bindPhoneWebView.getSettings().setJavaScriptEnabled(true); //特别注意开启JS调用
        bindPhoneWebView.setBackgroundColor(0); //设置背景透明
        bindPhoneWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("BELSANO", "BindPhone   url :" + url);
                //关闭绑定手机
                if (url.endsWith("belsano_e9jGvY8C_close")) {
                    mBindPhoneDialog.dismiss();
                    return true;
                }
                //绑定手机成功
                if (url.endsWith("belsano_e9jGvY8C_success")) {
                    mBindPhoneDialog.dismiss();
                    nbBindPhoneResult.onResult(307, NBResult.DEFAULT_RESULT);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // A load error only hides the loader and leaves the dialog open, with no result
            // reported.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //隐藏加载中动画
                NBLoading.getInstance().hide();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //隐藏加载中动画
                NBLoading.getInstance().hide();
            }
        });

        /**
         * 添加前端页面
         */
        if (mBindPhoneDialog == null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            mBindPhoneDialog = new Dialog(mActivity, R.style.FullScreenlucent);
            mBindPhoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mBindPhoneDialog.setContentView(bindPhoneView);
            // The window is set to the display's full pixel width and height so the page covers
            // the screen.
            mBindPhoneDialog.getWindow().setLayout(outMetrics.widthPixels, outMetrics.heightPixels);
            mBindPhoneDialog.show();
        } else {
            mBindPhoneDialog.setContentView(bindPhoneView);
            mBindPhoneDialog.show();
        }

        // If building the URL, showing the loader or starting the load throws, the dialog that was
        // just shown is dismissed and no result is reported.
        try {
            String bindPhoneUrl = ConstNB.API_HOST + ConstNB.API_BIND_PHONE_WEB + "?uid=" + uid + "&token=" + token + "&game_id=" + ConstNB.GAME_ID;
            NBLoading.getInstance().setLabel("加载中...").show();
            bindPhoneWebView.loadUrl(bindPhoneUrl);
        } catch (Exception e) {
            mBindPhoneDialog.dismiss();
        }
    }
}
