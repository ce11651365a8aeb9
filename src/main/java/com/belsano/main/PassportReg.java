/*
 * Shows a non-cancelable dialog for creating an account. The account comes either from a typed
 * username and two passwords or from a one-tap quick registration that takes no input. Each path
 * shows a loading overlay and posts to its own endpoint through NBHTTP. When the reply carries a
 * data object, the returned username and password are stored with Passport and the login is
 * reported with the returned uid, token and mobile_bind. Failures show a centered toast, two
 * toggles switch each password field between hidden and visible text, and back returns to the
 * login view.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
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

public class PassportReg extends Dialog {

    private static final String TAG = "Passport";

    /**
     * Assigned through this in the constructor, yet static, so every instance shares the Activity
     * set most recently.
     */
    private static Activity sContext;
    private EditText mUsername;
    private EditText mPassword1;
    private EditText mPassword2;

    /**
     * The cast requires an Activity context and throws ClassCastException for any other kind.
     */
    public PassportReg(Context context) {
        super(context);
        this.sContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logged before super.onCreate, so the entry appears even if the layout setup that follows
        // throws.
        NBUtils.log(TAG, "PassportReg.onCreate");

        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        this.setContentView(R.layout.passport_reg);

        findViewById(R.id.backBtn).setOnClickListener(backBtnClick());
        findViewById(R.id.regBtn).setOnClickListener(regBtnClick());
        findViewById(R.id.qregBtn).setOnClickListener(qregBtnClick());
        findViewById(R.id.pwdToggleBtn1).setOnClickListener(pwdToggleOneBtnClick());
        findViewById(R.id.pwdToggleBtn2).setOnClickListener(pwdToggleTwoBtnClick());

        this.mUsername = (EditText) findViewById(R.id.username);
        this.mPassword1 = (EditText) findViewById(R.id.password1);
        this.mPassword2 = (EditText) findViewById(R.id.password2);
    }

    private View.OnClickListener backBtnClick() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                Passport.getInstance().showLoginView();
            }
        };
    }

    /**
     * Sends no fields of its own: the empty map goes through getCommonReqParams, so only the
     * parameters that call adds are posted. The username and password are read back from the
     * reply.
     */
    private View.OnClickListener qregBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBLoading.getInstance().setLabel("快速注册中...").show();
                final Map<String, String> params = new HashMap<String, String>();
                NBHTTP.getInstance().post("https://passport-api.example/passport/user/register-quick", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        NBLoading.getInstance().hide();
                        // Success here depends only on the presence of data. The response code is
                        // not read on this path.
                        JSONObject data = res.optJSONObject("data");
                        if (data == null) {
                            this.onFailed(res);
                            return;
                        }
                        String username = data.optString("username");
                        String password = data.optString("password");
                        String uid = data.optString("uid");
                        String token = data.optString("token");
                        String mobile_bind = data.optString("mobile_bind");
                        // The account is saved with Passport before loginSuccess is called with
                        // the returned uid and token.
                        Passport.getInstance().addUser(username, password, true);
                        NBUtils.log(TAG, "快速注册成功：" + uid);
                        Passport.getInstance().loginSuccess(uid, token, true, mobile_bind);
                    }

                    @Override
                    public void onFailed(JSONObject res) {
                        NBLoading.getInstance().hide();
                        String msg = res.optString("msg");
                        int httpcode = res.optInt("code");
                        // Code 999 gets a fixed local message in place of the server's text.
                        if (httpcode == 999) {
                            msg = "快速注册失败，请稍候再试(999)";
                        }
                        Toast toast = Toast.makeText(PassportReg.sContext, msg, Toast.LENGTH_SHORT);
                        // The toast is centered on screen instead of the default bottom position.
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });

            }
        };
    }

    /**
     * Compares the exact input type. Only TEXT|PASSWORD switches to visible text with the hide
     * icon. Any other value, including visible text, switches back to password with the show icon,
     * so a field that starts as a password field is revealed by the first tap.
     */
    private View.OnClickListener pwdToggleOneBtnClick() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                ImageButton toggleBtn = (ImageButton) PassportReg.this.findViewById(R.id.pwdToggleBtn1);
                if (PassportReg.this.mPassword1.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    PassportReg.this.mPassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    toggleBtn.setImageDrawable(PassportReg.sContext.getResources().getDrawable(R.drawable.btn_hide));
                } else {
                    PassportReg.this.mPassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    toggleBtn.setImageDrawable(PassportReg.sContext.getResources().getDrawable(R.drawable.btn_show));
                }
            }
        };
    }

    /**
     * Same toggle for the repeat field and its own button. The two fields switch independently of
     * each other.
     */
    private View.OnClickListener pwdToggleTwoBtnClick() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                ImageButton toggleBtn = (ImageButton) PassportReg.this.findViewById(R.id.pwdToggleBtn2);
                if (PassportReg.this.mPassword2.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    PassportReg.this.mPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    toggleBtn.setImageDrawable(PassportReg.sContext.getResources().getDrawable(R.drawable.btn_hide));
                } else {
                    PassportReg.this.mPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    toggleBtn.setImageDrawable(PassportReg.sContext.getResources().getDrawable(R.drawable.btn_show));
                }
            }
        };
    }

    private View.OnClickListener regBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before the fields are read and the overlay is shown.
                NBUtils.hiddenKeyboard(PassportReg.sContext);

                // Only the username is trimmed; passwords are sent exactly as typed, spaces
                // included. No local match or emptiness check is made: both go out as password and
                // password_repeat.
                String username = PassportReg.this.mUsername.getText().toString().trim();
                String password1 = PassportReg.this.mPassword1.getText().toString();
                String password2 = PassportReg.this.mPassword2.getText().toString();
                final Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password1);
                params.put("password_repeat", password2);

                NBLoading.getInstance().setLabel("注册中...").show();
                NBHTTP.getInstance().post("https://passport-api.example/passport/user/register", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        NBLoading.getInstance().hide();
                        // A reply without data is handled as a failure; the response code is not
                        // checked on success.
                        JSONObject data = res.optJSONObject("data");
                        if (data == null) {
                            this.onFailed(res);
                            return;
                        }
                        // These shadow the typed username, so the stored account uses the name
                        // returned in the reply, not the one in the field.
                        String username = data.optString("username");
                        String password = data.optString("password");
                        String uid = data.optString("uid");
                        String token = data.optString("token");
                        String mobile_bind = data.optString("mobile_bind");
                        Passport.getInstance().addUser(username, password, true);
                        Passport.getInstance().loginSuccess(uid, token, true, mobile_bind);
                    }

                    @Override
                    public void onFailed(JSONObject res) {
                        NBLoading.getInstance().hide();
                        String msg = res.optString("msg");
                        int httpcode = res.optInt("code");
                        // Code 999 gets a fixed local message; any other failure shows the
                        // server's msg centered.
                        if (httpcode == 999) {
                            msg = "注册失败，请稍候再试(999)";
                        }
                        Toast toast = Toast.makeText(PassportReg.sContext, msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        };
    }
}
