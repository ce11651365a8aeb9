/*
 * Lets the user reset the password for a phone number or email, using an auth code supplied by the
 * caller along with a mode of 0 for phone or 1 for email. onCreate wires two eye buttons that
 * switch each field between hidden and visible text, a back area that returns to the login view,
 * and a confirm button. On confirm, the two entries must match. Then the password, auth code and
 * contact are posted to the mode's reset path while a loading indicator shows, and the server's
 * message is toasted, with success also reported to Passport.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PassportEditPwd extends Dialog {

    private static final String TAG = "Passport";

    /**
     * Static, so it holds the Activity of the latest instance; the constructor casts the context,
     * so it must be an Activity.
     */
    private static Activity sContext;

    private String mAuthCode;
    private String mPhoneOrMail;
    private int mMode;
    private EditText mPasswordNew;
    private EditText mPasswordRepeat;
    /**
     * Read from the first field on each confirm tap and kept after the request.
     */
    private String password_new;
    /**
     * Chosen from mMode on each confirm tap; it keeps the last path chosen.
     */
    private String mUrl;


    public PassportEditPwd(Context context, int mode, String authCode, String phoneOrEmail) {
        super(context);

        sContext = (Activity) context;

        mAuthCode = authCode;
        mPhoneOrMail = phoneOrEmail;

        //验证方式 0:手机 1:邮箱
        mMode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBUtils.log(TAG, "PassportEditPwd.onCreate");

        super.onCreate(savedInstanceState);

        //设置背景透明
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCancelable(false);

        setContentView(R.layout.passport_editpwd);

        //退出按钮
        View retrievePwdRelativeLayout = findViewById(R.id.retrievePwdRelativeL);
        retrievePwdRelativeLayout.setOnClickListener(backBtnClick());

        //确认重置按钮
        View verify = findViewById(R.id.verifyEditPwdBtn);
        verify.setOnClickListener(editPwdBtnClick());

        mPasswordNew = (EditText) findViewById(R.id.EditPwdText1);
        mPasswordRepeat = (EditText) findViewById(R.id.EditPwdText2);

        View pwdToggleBtn1 = findViewById(R.id.pwdToggleBtn1);
        pwdToggleBtn1.setOnClickListener(pwdToggleBtn1Click());

        View pwdToggleBtn2 = findViewById(R.id.pwdToggleBtn2);
        pwdToggleBtn2.setOnClickListener(pwdToggleBtn2Click());
    }

    private View.OnClickListener pwdToggleBtn1Click() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageButton btn = (ImageButton) findViewById(R.id.pwdToggleBtn1);
                // The check is an exact match on the class-and-variation value, so any other input
                // type, including the visible-password one, falls to the else branch and becomes
                // hidden; the icon shows btn_hide while text is visible and btn_show while it is
                // hidden.
                if (mPasswordNew.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    mPasswordNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    btn.setImageDrawable(sContext.getResources().getDrawable(R.drawable.btn_hide));
                } else {
                    mPasswordNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    btn.setImageDrawable(sContext.getResources().getDrawable(R.drawable.btn_show));
                }
            }
        };
    }

    private View.OnClickListener pwdToggleBtn2Click() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageButton btn = (ImageButton) findViewById(R.id.pwdToggleBtn2);
                // Same toggle as the first field, applied to the repeat field and its own button.
                if (mPasswordRepeat.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    mPasswordRepeat.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    btn.setImageDrawable(sContext.getResources().getDrawable(R.drawable.btn_hide));
                } else {
                    mPasswordRepeat.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    btn.setImageDrawable(sContext.getResources().getDrawable(R.drawable.btn_show));
                }
            }
        };
    }

    private View.OnClickListener backBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退回到登录界面
                Passport.getInstance().showLoginView();
            }
        };
    }

    private View.OnClickListener editPwdBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //收起键盘
                NBUtils.hiddenKeyboard(sContext);
                //重置密码
                password_new = mPasswordNew.getText().toString();
                String password_repeat = mPasswordRepeat.getText().toString();

                // The comparison is exact and case-sensitive; on a mismatch only a toast is shown,
                // nothing is sent, and both fields keep what was typed.
                if (!password_new.equals(password_repeat)) {
                    Toast.makeText(sContext, "输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("password", password_new);
                    // password_repeat is sent as the first entry, which equals the second after
                    // the check above.
                    params.put("password_repeat", password_new);
                    params.put("auth_code", mAuthCode);
                    // mMode picks both the field name and the path: 0 sends "mobile" to
                    // EDIT_PWD_URI_PHONE, 1 sends "email" to EDIT_PWD_URI_EMAIL.
                    switch (mMode) {
                        case 0://手机
                            params.put("mobile", mPhoneOrMail);
                            mUrl = PassportConst.EDIT_PWD_URI_PHONE;
                            break;
                        case 1://邮箱
                            params.put("email", mPhoneOrMail);
                            mUrl = PassportConst.EDIT_PWD_URI_EMAIL;
                            break;

                        default:
                            NBUtils.log(TAG, "修改密码：code未识别,code = " + mMode);
                            break;
                    }
                    // Both callbacks hide the loader, so it is cleared whether the request
                    // succeeds or fails.
                    NBLoading.getInstance().setLabel("修改中...").show();
                    NBHTTP.getInstance().post(PassportConst.SDK_HOST + mUrl, NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                        @Override
                        public void onSuccess(JSONObject resultData) {
                            NBLoading.getInstance().hide();
                            //账号密码更新
                            Passport.getInstance().editPwdSuccess("", "");

                            Toast.makeText(sContext, resultData.optString("msg"), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed(JSONObject resultData) {
                            NBLoading.getInstance().hide();
                            String message = resultData.optString("msg");
                            // optInt defaults to 0 here, unlike the 999 default in auto-login, so
                            // only an explicit 999 gets the fixed retry message; for example, code
                            // 406 with msg X toasts X.
                            if (resultData.optInt("code") == 999) {
                                 message = "密码修改失败，请稍候再试(999)";
                            }
                            Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show();
                        }

                    });
                }
            }
        };
    }
}
