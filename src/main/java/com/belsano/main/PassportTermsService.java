/*
 * Shows a modal, title-less terms dialog with a web view of the terms page and an agreement
 * checkbox, and sends the user on once they confirm. The constructor keeps the context as an
 * Activity and a first-login flag. onCreate inflates the layout, pre-ticks the box for returning
 * users and wires the confirm button. Confirming with the box ticked stores "isAgree" = "ok" in
 * shared preferences and passes control to the Passport singleton; an unticked box only raises a
 * toast. A Handler swaps button styles and visibility between the terms view and a second
 * user-information view.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belsano.manifest.R;

public class PassportTermsService extends Dialog {

    private Button isOK;
    private Activity mActivity;
    private Button btUserInformation;
    private Button btTermsService;
    private WebView wb;
    private WebView wb2;
    private CheckBox checkBox;
    private CheckBox checkBox2;
    private RelativeLayout CheckBoxRL;
    private RelativeLayout CheckBoxRL2;
    private LinearLayout wbLL2;
    private LinearLayout wbll;

    private boolean mFirstLogin = false;

    /**
     * The context must be an Activity, or the cast throws ClassCastException; it is kept for
     * resources, preferences and toasts.
     */
    public PassportTermsService(Context context, boolean firstLogin) {
        super(context);
        mActivity = (Activity) context;
        mFirstLogin = firstLogin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout's own drawable give the dialog its
        // shape; requestWindowFeature must run before setContentView, or Android throws.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close the dialog, so the confirm button is the only
        // way on.
        setCancelable(false);
        setContentView(R.layout.passport_terms_service);

        checkBox = findViewById(R.id.checkBox);
        CheckBoxRL = findViewById(R.id.checkBoxRL);

        // Only first logins start unticked; everyone else has agreed before, so one tap on confirm
        // is enough.
        if (!mFirstLogin) {
            checkBox.setChecked(true);
        }
        isOK = (Button) findViewById(R.id.isOk);
        btUserInformation = (Button) findViewById(R.id.btUserInformation);
        btTermsService = (Button) findViewById(R.id.btTermsService);
        wb = (WebView) findViewById(R.id.wb_terms_service);
        initWebSettings(wb);
        wb.loadUrl(mActivity.getResources().getString(R.string.bt_terms_service_url));
        btTermsService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btUserInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        isOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    SharedPreferUtil.saveSharedValue(mActivity, "isAgree","ok");
                    // On first login the dialog stays open while the login view is shown;
                    // otherwise it is dismissed before the login settings view opens.
                    if (mFirstLogin) {
                        Passport.getInstance().showLoginThirdView();
                    } else {
                        dismiss();
                        Passport.getInstance().showPassportLoginThirdSet();
                    }
                } else {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.checkbox_terms_service_ok_massage), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sets up a page viewer with JavaScript on, the standard cache rules and scrollbars drawn over
     * the content instead of beside it.
     */
    private void initWebSettings(WebView webView) {
        //支持JavaScript  
        webView.getSettings().setJavaScriptEnabled(true);
        //默认缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //提高渲染的优先级
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    /**
     * Runs on the looper of the thread that builds the dialog. Each message code restyles the two
     * tab buttons, swapping the selected background and white text, and shows one checkbox row and
     * one web view while hiding the other pair. Any other code changes nothing.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 291://服务条款
                    btTermsService.setBackground(mActivity.getResources().getDrawable(R.drawable.btn_left_service_terms_click));
                    btUserInformation.setBackground(mActivity.getResources().getDrawable(R.drawable.btn_right_service_terms));
                    btTermsService.setTextColor(Color.WHITE);
                    btUserInformation.setTextColor(Color.BLACK);
                    CheckBoxRL2.setVisibility(View.GONE);
                    CheckBoxRL.setVisibility(View.VISIBLE);
                    wb.setVisibility(View.VISIBLE);
                    wb2.setVisibility(View.GONE);
                    break;
                case 1110://用户信息
                    btTermsService.setBackground(mActivity.getResources().getDrawable(R.drawable.btn_left_service_terms));
                    btUserInformation.setBackground(mActivity.getResources().getDrawable(R.drawable.btn_right_service_terms_click));
                    btUserInformation.setTextColor(Color.WHITE);
                    btTermsService.setTextColor(Color.BLACK);
                    CheckBoxRL.setVisibility(View.GONE);
                    CheckBoxRL2.setVisibility(View.VISIBLE);
                    wb.setVisibility(View.GONE);
                    wb2.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };


}
