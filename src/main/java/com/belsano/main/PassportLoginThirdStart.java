/*
 * Shows the first login screen, with a guest-login button and a switch icon. The icon asks
 * Passport to open the settings dialog. The guest button closes Passport.sCurrDialog: when the
 * login type is "guest" it asks for confirmation first, otherwise it closes it at once.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.belsano.manifest.R;

public class PassportLoginThirdStart extends Dialog {
    private static final String TAG = PassportLoginThirdStart.class.getSimpleName();
    /**
     * The Activity this dialog was built on.
     */
    private Activity mActivity;
    private PassportDialog passportDialog = null;

    private Button mGuestLogin;
    private ImageView inSwitch;

    public PassportLoginThirdStart(Context context) {
        super(context);
        // The cast requires an Activity, because the confirmation dialog below is built on it.
        mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // This call must come before setContentView, because Android rejects window features after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key cannot skip the guest decision.
        setCancelable(false);
        setContentView(R.layout.passport_login_third_start);


        mGuestLogin = findViewById(R.id.guestLoginBtn);
        inSwitch = findViewById(R.id.inSwitch);

        inSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Passport.getInstance().showPassportLoginThirdSet();
            }
        });


        mGuestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Passport.getInstance().getLoginType().equals("guest")) {
                    BELSANO.mLog("", "PassportLoginThirdStart ：弹出提示，询问是否以游客身份进入");
                    passportDialog = new PassportDialog(mActivity, mActivity.getResources().getString(R.string.tv_dialog_massage_1), mActivity.getResources().getString(R.string.bt_dialog_yes1), mActivity.getResources().getString(R.string.bt_dialog_no1));
                    passportDialog.show();
                    passportDialog.setListener(new PassportDialog.Listener() {
                        @Override
                        public void yesCallback() {
                            // The prompt is closed first, then Passport's current dialog, which is
                            // whatever Passport tracks as current, not necessarily this instance.
                            passportDialog.dismiss();
                            Passport.sCurrDialog.dismiss();
                        }

                        @Override
                        public void noCallback() {
                            passportDialog.dismiss();
                        }
                    });
                } else {
                    Passport.sCurrDialog.dismiss();
                }
            }
        });
    }
}
