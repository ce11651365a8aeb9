/*
 * Account-recovery dialog driven by taps on the list. Each tap asks the server for that account's
 * bindings, and the answer fills the bind text and the three fields that the reset button later
 * hands to Passport. The reset button is hidden on every tap and shown again only when a phone or
 * e-mail is found. A static origin flag, which outlives dialog instances, decides where back
 * leads.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Lists the accounts known on this device (Passport.getUsers, which sdkInit also fills from the
 * server's udid-users). Tapping one shows its bound phone and e-mail (IS_BIND); the reset button
 * then goes to PassportRetrievePwdB with the phone, or the e-mail when no phone is bound. Back
 * returns to the login view or PassportRetrievePwd, whichever opened this one.
 */
public class PassportRetrieveAccount extends Dialog {

    private static final String TAG = "Passport";

    /**
     * Replaced by each new dialog. The list adapter and the bind answer both use it.
     */
    private static Activity sContext;

    // Kept across PassportRetrievePwdB's back button, which reopens this dialog.
    private static boolean sFromRetrievePwd = false;

    /**
     * The list that Passport.getUsers returned, used as is; list positions index into it.
     */
    private LinkedList<String> mUsers;
    private TextView mBindText;
    private View mResetBtn;
    private String mUsername;
    /**
     * 0 means phone and 1 means e-mail, as the Chinese comment below says. It is passed to
     * showRetrievePwdBView together with mUsername and mPhoneOrMail.
     */
    private int mMode;
    private String mPhoneOrMail;

    public PassportRetrieveAccount(Context context) {
        super(context);
        // The context must be an Activity; anything else makes this cast throw.
        sContext = (Activity) context;
        mUsers = Passport.getInstance().getUsers();
        // Passport.sCurrDialog is still the dialog that opens this one.
        if (!(Passport.sCurrDialog instanceof PassportRetrievePwdB)) {
            sFromRetrievePwd = Passport.sCurrDialog instanceof PassportRetrievePwd;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBUtils.log(TAG, "PassportRetrieveAccount.onCreate");

        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the system back key does nothing and only the back button leaves.
        setCancelable(false);
        setContentView(R.layout.passport_retrieve_account);

        ListView userList = (ListView) findViewById(R.id.retrieveUserList);
        userList.setAdapter(new ArrayAdapter<String>(sContext, android.R.layout.simple_list_item_1, mUsers));
        userList.setOnItemClickListener(userItemClick());
        // With no accounts, the header text is replaced by the empty-list message.
        if (mUsers.size() < 1) {
            ((TextView) findViewById(R.id.retrieveUsersText)).setText(R.string.retrieve_account_none);
        }

        mBindText = (TextView) findViewById(R.id.retrieveBindText);
        mResetBtn = findViewById(R.id.retrieveResetBtn);
        mResetBtn.setOnClickListener(resetBtnClick());
        findViewById(R.id.retrieveBackBtn).setOnClickListener(backBtnClick());
    }

    private View.OnClickListener backBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sFromRetrievePwd) {
                    Passport.getInstance().showRetrievePwdView();
                } else {
                    Passport.getInstance().showLoginView();
                }
            }
        };
    }

    private View.OnClickListener resetBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only becomes visible after a bind answer that has a target, so these
                // fields are set by the time it can be clicked.
                Passport.getInstance().showRetrievePwdBView(mMode, mUsername, mPhoneOrMail);
            }
        };
    }

    private AdapterView.OnItemClickListener userItemClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String username = mUsers.get(position);
                // Hidden before the lookup, so the button cannot act on the previously selected
                // account while the answer is pending.
                mResetBtn.setVisibility(View.GONE);
                PassportRetrievePwdA.isBind(sContext, username, new PassportRetrievePwdA.BindFound() {
                    @Override
                    public void onFound(JSONObject data) {
                        String phone = data.optString("phone");
                        String email = data.optString("email");
                        // optString gives "" for a missing key, and each empty value is shown as
                        // the not-bound text.
                        String none = sContext.getString(R.string.retrieve_not_bound);
                        mBindText.setText(sContext.getString(R.string.retrieve_account_bind, username,
                                phone.equals("") ? none : phone, email.equals("") ? none : email));
                        //验证方式 0:手机 1:邮箱
                        mUsername = username;
                        // The phone wins when both are bound. Phone and e-mail both set gives mode
                        // 0 with the phone; phone "" with an e-mail set gives mode 1 with the
                        // e-mail.
                        mMode = phone.equals("") ? 1 : 0;
                        mPhoneOrMail = phone.equals("") ? email : phone;
                        // When neither is bound, only a toast appears and the reset button stays
                        // hidden.
                        if (mPhoneOrMail.equals("")) {
                            Toast.makeText(sContext, R.string.retrieve_no_bind, Toast.LENGTH_SHORT).show();
                        } else {
                            mResetBtn.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
    }
}
