/*
 * A fixed, non-cancelable dialog of three buttons whose click handlers only ask the Passport
 * singleton to show another view. It keeps no state and never dismisses itself, so whatever
 * happens to this dialog when another view opens is left to Passport.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

/**
 * First page of password retrieval, opened from the login view: retrieve the password through
 * the account's bound phone or e-mail (PassportRetrievePwdA), or find the account first
 * (PassportRetrieveAccount). Back returns to the login view.
 */
public class PassportRetrievePwd extends Dialog {

    private static final String TAG = "Passport";

    private static Activity sContext;

    public PassportRetrievePwd(Context context) {
        super(context);
        // The cast makes an Activity context a precondition; any other Context fails here with
        // ClassCastException.
        sContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBUtils.log(TAG, "PassportRetrievePwd.onCreate");

        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Must run before setContentView: Android throws AndroidRuntimeException when a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel off, the system Back key and outside touches leave the dialog open, so
        // retrieveBackBtn is the only way back to login.
        setCancelable(false);
        setContentView(R.layout.passport_retrieve_pwd);

        findViewById(R.id.retrieveBackBtn).setOnClickListener(backBtnClick());
        findViewById(R.id.retrieveByBindBtn).setOnClickListener(byBindBtnClick());
        findViewById(R.id.retrieveAccountBtn).setOnClickListener(accountBtnClick());
    }

    private View.OnClickListener backBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Passport.getInstance().showLoginView();
            }
        };
    }

    private View.OnClickListener byBindBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Passport.getInstance().showRetrievePwdAView();
            }
        };
    }

    private View.OnClickListener accountBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Passport.getInstance().showRetrieveAccountView();
            }
        };
    }
}
