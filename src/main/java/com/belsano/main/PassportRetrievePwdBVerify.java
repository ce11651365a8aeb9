/*
 * Shows where the code was sent, reads the typed code and posts it with the username and the phone
 * or e-mail to the verify endpoint chosen by the mode. Only a reply with a data object moves on to
 * the password edit page; anything else toasts the server's msg and keeps this dialog. The
 * username comes from PassportRetrievePwdB.sUsername, so a PassportRetrievePwdB must have been
 * built before this dialog, and going back rebuilds that dialog from the same mode and target.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
 * Checks the code sent by PassportRetrievePwdB (PHONE_CODE_VERIFY for mode 0, EMAIL_CODE_VERIFY
 * for mode 1) and opens PassportEditPwd with the auth_code of the reply. Back returns to
 * PassportRetrievePwdB, where the code can be sent again.
 */
public class PassportRetrievePwdBVerify extends Dialog {

    private static final String TAG = "Passport";

    /**
     * Static and overwritten by every constructor; verify requests and toasts use the Activity
     * passed last.
     */
    private static Activity sContext;

    private int mMode;
    private String mPhoneOrMail;
    private EditText mCode;

    public PassportRetrievePwdBVerify(Context context, int mode, String phoneOrEmail) {
        super(context);
        sContext = (Activity) context;
        //验证方式 0:手机 1:邮箱
        mMode = mode;
        mPhoneOrMail = phoneOrEmail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBUtils.log(TAG, "PassportRetrievePwdBVerify.onCreate");

        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.passport_retrieve_pwd_b_verify);

        ((TextView) findViewById(R.id.retrieveSentText)).setText(sContext.getString(R.string.retrieve_code_sent, mPhoneOrMail));
        mCode = (EditText) findViewById(R.id.retrieveCode);

        findViewById(R.id.retrieveBackBtn).setOnClickListener(backBtnClick());
        findViewById(R.id.retrieveVerifyBtn).setOnClickListener(verifyBtnClick());
    }

    private View.OnClickListener backBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sCurrDialog is still this dialog while the new PassportRetrievePwdB is built, so
                // that dialog keeps its sFromAccount and its own back button still returns to
                // where the flow began.
                Passport.getInstance().showRetrievePwdBView(mMode, PassportRetrievePwdB.sUsername, mPhoneOrMail);
            }
        };
    }

    private View.OnClickListener verifyBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBUtils.hiddenKeyboard(sContext);
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", PassportRetrievePwdB.sUsername);
                params.put(mMode == 0 ? "phone" : "email", mPhoneOrMail);
                // The code is trimmed but not checked for length or emptiness before posting.
                params.put("code", mCode.getText().toString().trim());
                String url = mMode == 0 ? PassportConst.PHONE_CODE_VERIFY : PassportConst.EMAIL_CODE_VERIFY;
                NBLoading.getInstance().setLabel(sContext.getString(R.string.retrieve_verifying)).show();
                NBHTTP.getInstance().post(PassportConst.SDK_HOST + url, NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        NBLoading.getInstance().hide();
                        JSONObject data = res.optJSONObject("data");
                        // A success reply without data is handled as a failure, so the edit page
                        // only opens when data exists; an auth_code missing from data would still
                        // be passed on as "".
                        if (data == null) {
                            onFailed(res);
                            return;
                        }
                        // PassportEditPwd sends the new password with this auth_code.
                        Passport.getInstance().showEditPwdView(sContext, mMode, data.optString("auth_code"), mPhoneOrMail);
                    }

                    @Override
                    public void onFailed(JSONObject res) {
                        NBLoading.getInstance().hide();
                        // The typed code stays in the field, so it can be corrected and verified
                        // again without asking for a new code.
                        Toast.makeText(sContext, res.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }
}
