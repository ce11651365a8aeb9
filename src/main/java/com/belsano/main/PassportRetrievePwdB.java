/*
 * Fills in the target text from the mode, the username and the bound phone or e-mail, and on the
 * code button posts them with type reset to the phone or e-mail code endpoint. A successful post,
 * with or without a message, always moves on to the verify dialog; a refusal toasts and stays
 * here. The username reaches the verify step through the static sUsername, and the static
 * sFromAccount remembers which page came first, because the verify dialog rebuilds this one when
 * it goes back.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows where the reset code goes and sends it: PHONE_CODE for mode 0, EMAIL_CODE for mode 1.
 * Once sent, PassportRetrievePwdBVerify asks for the code. Back returns to the dialog that
 * opened this one (PassportRetrievePwdA or PassportRetrieveAccount).
 */
public class PassportRetrievePwdB extends Dialog {

    private static final String TAG = "Passport";

    private static Activity sContext;

    /**
     * The account being reset, read by PassportRetrievePwdBVerify, whose constructor takes only
     * the phone or e-mail.
     */
    static String sUsername = "";

    // Kept across the verify page's back button, which reopens this dialog.
    private static boolean sFromAccount = false;

    /**
     * 0 selects phone and PHONE_CODE; any other value selects e-mail and EMAIL_CODE.
     */
    private int mMode;
    private String mPhoneOrMail;

    public PassportRetrievePwdB(Context context, int mode, String username, String phoneOrEmail) {
        super(context);
        sContext = (Activity) context;
        //验证方式 0:手机 1:邮箱
        mMode = mode;
        mPhoneOrMail = phoneOrEmail;
        sUsername = username;
        // Passport.sCurrDialog is still the dialog that opens this one.
        if (!(Passport.sCurrDialog instanceof PassportRetrievePwdBVerify)) {
            sFromAccount = Passport.sCurrDialog instanceof PassportRetrieveAccount;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBUtils.log(TAG, "PassportRetrievePwdB.onCreate");

        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // The layout must be set before any findViewById; the target string then takes two
        // arguments, the username first and the phone or e-mail second.
        setContentView(R.layout.passport_retrieve_pwd_b);

        ((TextView) findViewById(R.id.retrieveTargetText)).setText(sContext.getString(
                mMode == 0 ? R.string.retrieve_code_to_phone : R.string.retrieve_code_to_email, sUsername, mPhoneOrMail));

        findViewById(R.id.retrieveBackBtn).setOnClickListener(backBtnClick());
        findViewById(R.id.retrieveGetCodeBtn).setOnClickListener(getCodeBtnClick());
    }

    private View.OnClickListener backBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sFromAccount) {
                    Passport.getInstance().showRetrieveAccountView();
                } else {
                    Passport.getInstance().showRetrievePwdAView();
                }
            }
        };
    }

    private View.OnClickListener getCodeBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", sUsername);
                // The key follows the mode; for example, mode 1 sends username, email and
                // type=reset.
                params.put(mMode == 0 ? "phone" : "email", mPhoneOrMail);
                params.put("type", "reset");
                String url = mMode == 0 ? PassportConst.PHONE_CODE : PassportConst.EMAIL_CODE;
                NBLoading.getInstance().setLabel(sContext.getString(R.string.retrieve_sending)).show();
                NBHTTP.getInstance().post(PassportConst.SDK_HOST + url, NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        NBLoading.getInstance().hide();
                        String msg = res.optString("msg");
                        // msg is optional on success: there is no toast when it is empty, but the
                        // verify dialog opens either way.
                        if (!msg.equals("")) {
                            Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
                        }
                        // Only the mode and the target go to the verify dialog; it reads the
                        // username from sUsername.
                        Passport.getInstance().showRetrievePwdBVerify(mMode, mPhoneOrMail);
                    }

                    @Override
                    public void onFailed(JSONObject res) {
                        NBLoading.getInstance().hide();
                        // The dialog stays open, so the code can be requested again.
                        Toast.makeText(sContext, res.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }
}
