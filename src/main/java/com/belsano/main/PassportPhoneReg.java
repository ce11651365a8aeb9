/*
 * Shows a non-cancelable dialog for logging in or registering with a phone number and an SMS code.
 * A flag read once from NB at construction changes only the title and button text. Both modes send
 * the same code type and call the same SMS login endpoint. The code button posts the number to the
 * send-code endpoint, and a 200 reply goes to a Handler made in onCreate, which locks the button
 * for a countdown the server sets. The submit button posts the code and number, and on a 200 reply
 * stores the account and reports the login through Passport.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.manifest.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PassportPhoneReg extends Dialog {
    /**
     * Static, so it is shared by every instance and replaced by each constructor. All toasts in
     * this class use it.
     */
    private static Activity sContext;
    private EditText mPhoneNumber;
    private Button mGetCode;
    private EditText mAuthCode;
    private boolean isPhoneReg = false; // 判断页面是手机号注册还是登陆
    private String mSubmittedPhone = "";

    private Handler mHandler;//发送验证码handler

    /**
     * The cast requires an Activity context and throws ClassCastException for any other kind.
     */
    public PassportPhoneReg(Context context) {
        super(context);
        PassportPhoneReg.sContext = (Activity) context;
        // Read only here, so a later change to NB's setting does not affect a dialog that is
        // already built.
        isPhoneReg = NB.getInstance().isPhoneReg();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        this.setContentView(R.layout.passport_phone_reg);

        mGetCode = (Button) findViewById(R.id.btGetCode);
        mGetCode.setOnClickListener(btGetCodeClick());

        Button phoneBtn = (Button) findViewById(R.id.PhoneloginBtn);
        // The same listener serves both modes; only its label differs.
        phoneBtn.setOnClickListener(btRegOrloginClick());


        // In registration mode only the two texts change. In login mode the layout's own texts
        // stay.
        if (isPhoneReg) {
            TextView phoneTextV = (TextView) findViewById(R.id.phoneLoginTextV);
            phoneTextV.setText("手机号注册");
            phoneBtn.setText("立即注册");
        }
        findViewById(R.id.backkBtn).setOnClickListener(btBackClick());
        // The phoneRegRelativeL view gets the same action as the back button.
        findViewById(R.id.phoneRegRelativeL).setOnClickListener(phoneRegBackClick());

        mPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        mAuthCode = (EditText) findViewById(R.id.etAuthCode);

        //手机号相关
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 200) {
                    // 获取验证码
                    int delay = msg.getData().getInt("delay");
                    mGetCode.setClickable(false);
                    mGetCode.setEnabled(false);
                    mGetCode.setBackgroundResource(R.drawable.btn_getcode_shape2);
                    // For delay 45 the timer runs 45000 ms, and the labels read 44, 43 and so on,
                    // because millisUntilFinished / 1000 truncates. The button stays disabled
                    // until onFinish.
                    new CountDownTimer(delay * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mGetCode.setText(millisUntilFinished / 1000 + "秒后可重新获取");
                            mAuthCode.requestFocus();
                        }

                        @Override
                        public void onFinish() {
                            mGetCode.setClickable(true);
                            mGetCode.setText("获取验证码");
                            mGetCode.setEnabled(true);
                            mGetCode.setBackgroundResource(R.drawable.btn_getcode_shape1);

                        }
                    }.start();
                }
            }
        };
    }

    /**
     * Requests a login-type code in both modes. The number is trimmed but not checked locally.
     */
    private View.OnClickListener btGetCodeClick() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                String phoneNumber = mPhoneNumber.getText().toString().trim();
                final Map<String, String> params = new HashMap<String, String>();
                params.put("codetype", "login");
                params.put("mobile", phoneNumber);
                NBHTTP.getInstance().post("https://passport-api.example/passport/mobile/sendcode", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // A reply without data is treated as a failure, so the countdown cannot
                        // start without it.
                        JSONObject data = res.optJSONObject("data");
                        if (data == null) {
                            this.onFailed(res);
                            return;
                        }
                        int httpcode = res.optInt("code");
                        int delay = data.optInt("delay");
                        String msg = res.optString("msg");
                        switch (httpcode) {
                            case 200:
                                // Only a 200 reply is forwarded to the handler. Codes 406, 401 and
                                // 402 only show the server's message, and other codes show
                                // nothing.
                                Message message = new Message();
                                message.what = httpcode;
                                Bundle b = new Bundle();
                                b.putInt("delay", delay);
                                message.setData(b);
                                PassportPhoneReg.this.mHandler.sendMessage(message);
                                Toast.makeText(PassportPhoneReg.sContext, msg, Toast.LENGTH_SHORT).show();
                                break;
                            case 406:
                                Toast.makeText(PassportPhoneReg.sContext,  msg, Toast.LENGTH_SHORT).show();
                                break;
                            case 401:
                                Toast.makeText(PassportPhoneReg.sContext, msg, Toast.LENGTH_SHORT).show();
                                break;
                            case 402:
                                Toast.makeText(PassportPhoneReg.sContext, msg, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFailed(JSONObject res) {
                        String msg = res.optString("msg");
                        int httpcode = res.optInt("code");
                        // Code 999 gets a fixed local message instead of the server's text.
                        if (httpcode == 999) {
                            msg = "获取验证码失败，请重试(999)";
                        }
                        Toast.makeText(PassportPhoneReg.sContext, msg, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        };
    }

    /**
     * Posts the code untrimmed and the number trimmed. The loading overlay is shown before the
     * request and hidden at the start of both callbacks.
     */
    private View.OnClickListener btRegOrloginClick() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                String authCode = PassportPhoneReg.this.mAuthCode.getText().toString();
                // Kept in a field so the success callback can store the account under the number
                // that was actually submitted, even if the field is edited while the request is
                // pending.
                mSubmittedPhone = PassportPhoneReg.this.mPhoneNumber.getText().toString().trim();
                final Map<String, String> params = new HashMap<String, String>();
                params.put("smscode", authCode);
                params.put("mobile", mSubmittedPhone);

                NBLoading.getInstance().setLabel("登录中...").show();
                NBHTTP.getInstance().post("https://passport-api.example/passport/mobile/smslogin", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        NBLoading.getInstance().hide();
                        JSONObject data = res.optJSONObject("data");
                        if (data == null) {
                            this.onFailed(res);
                            return;
                        }
                        // msg, uid, token, password, username and mobile_bind all come from data.
                        // optString yields an empty string for any key that is absent.
                        String msg = data.optString("msg");
                        int httpcode = res.optInt("code");
                        String uid = data.optString("uid");
                        String token = data.optString("token");
                        String password = data.optString("password");
                        String username = data.optString("username");
                        String mobile_bind = data.optString("mobile_bind");
                        switch (httpcode) {
                            case 200:
                                //如果用户名是空，则用手机号注册的账号系统
                                if (username.equals("")) {
                                    // Here the account is stored under the submitted number and
                                    // reported with false as the third loginSuccess argument. The
                                    // token is also saved under that number. In the other branch
                                    // the account is stored under the username, reported with
                                    // true, and no token is saved.
                                    Passport.getInstance().addUser(PassportPhoneReg.this.mSubmittedPhone, password, true);
                                    Passport.getInstance().loginSuccess(uid, token, false ,mobile_bind);
                                    Passport.getInstance().addToken(PassportPhoneReg.this.mSubmittedPhone, token);
                                    Log.e("NB", "cun token");
                                } else {
                                    Passport.getInstance().addUser(username, password, true);
                                    Passport.getInstance().loginSuccess(uid, token, true, mobile_bind);
                                }

                                break;
                            // 406 shows data's message. Any other code ends with only the overlay
                            // hidden and no message.
                            case 406:
                                Toast.makeText(PassportPhoneReg.sContext, msg, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void onFailed(JSONObject res) {
                        NBLoading.getInstance().hide();
                        // Shows the top-level msg as sent; unlike the send-code path, code 999
                        // gets no special text.
                        String msg = res.optString("msg");
                        Toast.makeText(PassportPhoneReg.sContext, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }

    /**
     * Asks Passport to show the login view. This dialog does not dismiss itself here.
     */
    private View.OnClickListener btBackClick() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                Passport.getInstance().showLoginView();
            }
        };
    }

    /**
     * Same action as the back button.
     */
    private View.OnClickListener phoneRegBackClick() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                Passport.getInstance().showLoginView();
            }
        };
    }


}
