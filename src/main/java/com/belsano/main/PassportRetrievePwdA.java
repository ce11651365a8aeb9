/*
 * Reads an account name, then on the phone or e-mail button hides the keyboard and asks the
 * server, through the static isBind, what that account has bound. isBind shows a loading overlay,
 * posts the name and hides the overlay in both callbacks; only a reply carrying a data object
 * reaches the BindFound callback. That callback picks the phone or e-mail field by the button's
 * mode and either toasts that nothing is bound or passes the mode, the trimmed name and the target
 * on to Passport.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The user names the account and picks phone or e-mail. The account's bindings are asked with
 * IS_BIND; the bound phone (mode 0) or e-mail (mode 1) goes on to PassportRetrievePwdB. Back
 * returns to PassportRetrievePwd.
 */
public class PassportRetrievePwdA extends Dialog {

    private static final String TAG = "Passport";

    /**
     * Static: each new instance overwrites it, and the click handlers read whichever Activity was
     * passed last.
     */
    private static Activity sContext;
    private EditText mUsername;

    public PassportRetrievePwdA(Context context) {
        super(context);
        sContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBUtils.log(TAG, "PassportRetrievePwdA.onCreate");

        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.passport_retrieve_pwd_a);

        mUsername = (EditText) findViewById(R.id.retrieveUsername);

        findViewById(R.id.retrieveBackBtn).setOnClickListener(backBtnClick());
        //验证方式 0:手机 1:邮箱
        findViewById(R.id.retrievePhoneBtn).setOnClickListener(retrieveBtnClick(0));
        findViewById(R.id.retrieveEmailBtn).setOnClickListener(retrieveBtnClick(1));
    }

    private View.OnClickListener backBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Passport.getInstance().showRetrievePwdView();
            }
        };
    }

    private View.OnClickListener retrieveBtnClick(final int mode) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBUtils.hiddenKeyboard(sContext);
                // Only surrounding spaces are removed; an empty name is not caught here and still
                // goes to IS_BIND.
                final String username = mUsername.getText().toString().trim();
                isBind(sContext, username, new BindFound() {
                    @Override
                    public void onFound(JSONObject data) {
                        // optString gives "" for a missing key, so with mode 1 and data
                        // {"phone":"13500135001"} the lookup of "email" comes back empty and the
                        // no-email toast shows instead of the next page.
                        String phoneOrEmail = data.optString(mode == 0 ? "phone" : "email");
                        if (phoneOrEmail.equals("")) {
                            Toast.makeText(sContext, mode == 0 ? R.string.retrieve_no_phone : R.string.retrieve_no_email, Toast.LENGTH_SHORT).show();
                        } else {
                            Passport.getInstance().showRetrievePwdBView(mode, username, phoneOrEmail);
                        }
                    }
                });
            }
        };
    }

    /** What IS_BIND found bound to an account: its data, with "phone" and "email". */
    interface BindFound {
        void onFound(JSONObject data);
    }

    /**
     * Asks IS_BIND what the account has bound; a refusal shows the server's message.
     */
    static void isBind(final Activity context, String username, final BindFound found) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        // The overlay shown here is hidden in both callbacks, so every reply path must end in
        // onSuccess or onFailed.
        NBLoading.getInstance().setLabel(context.getString(R.string.retrieve_checking)).show();
        NBHTTP.getInstance().post(PassportConst.SDK_HOST + PassportConst.IS_BIND, NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject res) {
                NBLoading.getInstance().hide();
                JSONObject data = res.optJSONObject("data");
                // A success without a data object is handled as a failure, so found.onFound never
                // receives null; the overlay is hidden a second time and the reply's msg is
                // toasted.
                if (data == null) {
                    onFailed(res);
                    return;
                }
                found.onFound(data);
            }

            @Override
            public void onFailed(JSONObject res) {
                NBLoading.getInstance().hide();
                // A refusal has no other effect: the dialog stays open with the typed name for
                // another try.
                Toast.makeText(context, res.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
