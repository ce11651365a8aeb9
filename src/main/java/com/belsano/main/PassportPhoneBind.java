/*
 * Shows a non-cancelable dialog that binds a phone number to an account that is already logged in,
 * identified by the uid and token passed to the constructor. Tapping the code button posts the
 * number to the send-code endpoint. A 200 reply goes to a Handler made in onCreate, which locks
 * the button for a countdown of the seconds the server supplies. Tapping bind posts the SMS code,
 * number, uid and token with replace set to 0. A 300 reply opens a yes/no prompt, and yes repeats
 * the request with replace set to 1. onCreate must run before any tap, since the callbacks use the
 * views and the Handler it assigns.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.manifest.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PassportPhoneBind extends Dialog {
    private String mUid;
    private String mToken;
    /**
     * Static, so every instance shares it, and each constructor overwrites it with the latest
     * Activity. All toasts and the replace prompt are built on it.
     */
    private static Activity sContext;
    private EditText mPhoneNumber;
    private Button mGetCode;
    private EditText mAuthCode;
    private Handler mHandler;
    private String mBindPhone = "";

    /**
     * The cast throws ClassCastException when the context is not an Activity, so this dialog must
     * be created from one.
     */
    public PassportPhoneBind(Context context, String uid, String token) {
        super(context);
        sContext = (Activity) context;
        this.mUid = uid;
        this.mToken = token;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout draw its own shape instead of sitting on
        // the default dialog frame.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel disabled, the back key does not close the dialog, so the close button is the
        // way out.
        this.setCancelable(false);
        this.setContentView(R.layout.passport_phone_bind);
        this.mGetCode = (Button) this.findViewById(R.id.btGetCode);
        this.mGetCode.setOnClickListener(btGetCodeClick());

        findViewById(R.id.BindBtn).setOnClickListener(bindClick());
        findViewById(R.id.closeBtn).setOnClickListener(closeBtnClick());

        this.mPhoneNumber = (EditText) this.findViewById(R.id.etPhoneNumber);
        this.mAuthCode = (EditText) this.findViewById(R.id.etAuthCode);

        //绑定获取验证码相关
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 200) {
                    // 获取验证码
                    int delay = msg.getData().getInt("delay");
                    PassportPhoneBind.this.mGetCode.setClickable(false);
                    PassportPhoneBind.this.mGetCode.setEnabled(false);
                    PassportPhoneBind.this.mGetCode.setBackgroundResource(R.drawable.btn_getcode_shape2);
                    // Counts down delay seconds in one-second steps. For delay 60 the span is
                    // 60000 ms, and the label shows millisUntilFinished / 1000 truncated, so 59500
                    // ms shows 59. A delay of 0, which optInt yields when the server omits it,
                    // ends the timer at once and re-enables the button.
                    new CountDownTimer(delay * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            PassportPhoneBind.this.mGetCode.setText(millisUntilFinished / 1000 + "秒后可重新获取");
                            // Each tick moves focus to the code field, so focus returns there if
                            // the user leaves it during the countdown.
                            PassportPhoneBind.this.mAuthCode.requestFocus();
                        }

                        @Override
                        public void onFinish() {
                            // Restores the idle text, background and click state that were changed
                            // before the countdown started.
                            PassportPhoneBind.this.mGetCode.setClickable(true);
                            PassportPhoneBind.this.mGetCode.setText("获取验证码");
                            PassportPhoneBind.this.mGetCode.setEnabled(true);
                            PassportPhoneBind.this.mGetCode.setBackgroundResource(R.drawable.btn_getcode_shape1);
                        }
                    }.start();
                }
            }
        };
    }


    /**
     * Requests a bind-type code for the trimmed number. No local format check is made, so the
     * server alone decides whether the number is accepted.
     */
    private View.OnClickListener btGetCodeClick() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                String phoneNumber = PassportPhoneBind.this.mPhoneNumber.getText().toString().trim();
                final Map<String, String> params = new HashMap<String, String>();
                params.put("codetype", "bind");
                params.put("mobile", phoneNumber);
                NBHTTP.getInstance().post("https://passport-api.example/passport/mobile/sendcode", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // A reply without a data object is handled as a failure, so a 200 code
                        // alone never starts the countdown.
                        JSONObject data = res.optJSONObject("data");
                        if (data == null) {
                            this.onFailed(res);
                            return;
                        }
                        // code and msg are read from the top level of the reply, and delay from
                        // data. Codes other than those listed are ignored without a message.
                        int httpcode = res.optInt("code");
                        int delay = data.optInt("delay");
                        String msg = res.optString("msg");
                        switch (httpcode) {
                            case 200:
                                // Only code 200 reaches the handler, so only a successful send
                                // locks the button.
                                Message message = new Message();
                                message.what = httpcode;
                                Bundle b = new Bundle();
                                b.putInt("delay", delay);
                                message.setData(b);
                                PassportPhoneBind.this.mHandler.sendMessage(message);
                                Toast.makeText(PassportPhoneBind.sContext, msg, Toast.LENGTH_SHORT).show();
                                break;
                            case 406:
                                Toast.makeText(PassportPhoneBind.sContext, msg, Toast.LENGTH_SHORT).show();
                                break;
                            case 401:
                                Toast.makeText(PassportPhoneBind.sContext, msg, Toast.LENGTH_SHORT).show();
                                break;
                            case 402:
                                Toast.makeText(PassportPhoneBind.sContext, msg, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFailed(JSONObject res) {
                        String msg = res.optString("msg");
                        int httpcode = res.optInt("code");
                        // Code 999 gets a fixed local message in place of the server's text. Any
                        // other code shows msg as sent.
                        if (httpcode == 999) {
                            msg = "获取验证码失败，请重试(999)";
                        }
                        Toast.makeText(PassportPhoneBind.sContext, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }


    /**
     * Starts the first bind attempt with replace off. Replace is turned on only from the prompt in
     * askReplacePhone.
     */
    private View.OnClickListener bindClick() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                PassportPhoneBind.this.phoneBind("0");
            }
        };
    }

    /**
     * Re-reads both fields on every call, so a retry from the prompt sends whatever the fields
     * hold at that moment. Any isReplace other than "1" is sent as "0": "1" gives replace=1, while
     * "true" gives replace=0.
     */
    private void phoneBind(String isReplace) {
        String authCode = PassportPhoneBind.this.mAuthCode.getText().toString();
        mBindPhone = PassportPhoneBind.this.mPhoneNumber.getText().toString().trim();
        String replace = isReplace.equals("1") ? isReplace : "0";
        final Map<String, String> params = new HashMap<String, String>();
        params.put("smscode", authCode);
        params.put("mobile", mBindPhone);
        params.put("uid", mUid);
        params.put("token", mToken);
        params.put("replace", replace);
        NBHTTP.getInstance().post("https://passport-api.example/passport/mobile/bind", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject res) {
                JSONObject data = res.optJSONObject("data");
                if (data == null) {
                    this.onFailed(res);
                    return;
                }
                // Unlike the send-code reply, the message here is read from data, not from the top
                // level.
                String msg = data.optString("msg");
                int httpcode = res.optInt("code");
                switch (httpcode) {
                    case 200:
                        Toast.makeText(PassportPhoneBind.sContext, msg, Toast.LENGTH_SHORT).show();
                        // Only a 200 closes the dialog. Every other outcome on this path keeps it
                        // open for another try.
                        PassportPhoneBind.this.dismiss();
                        break;
                    case 300:
                        //已存在
                        PassportPhoneBind.this.askReplacePhone(msg);
                        break;

                    case 406:
                        Toast.makeText(PassportPhoneBind.sContext, msg, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        // Any code other than 200, 300 or 406 gets the generic bind-error toast.
                        Toast.makeText(PassportPhoneBind.sContext, "手机号绑定异常", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onFailed(JSONObject res) {
                // A failure reply without data shows the generic bind-error toast and stops.
                // Otherwise the reply is dispatched on its code value.
                JSONObject data = res.optJSONObject("data");
                if (data == null) {
                    Toast.makeText(PassportPhoneBind.sContext, "手机号绑定异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                String msg = data.optString("msg");
                int httpcode = res.optInt("code");
                switch (httpcode) {
                    case 200:
                        Toast.makeText(PassportPhoneBind.sContext, msg, Toast.LENGTH_SHORT).show();
                        PassportPhoneBind.this.dismiss();
                    case 300:
                        //已存在
                        PassportPhoneBind.this.askReplacePhone(msg);
                        break;
                    case 406:
                        Toast.makeText(PassportPhoneBind.sContext, msg, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(PassportPhoneBind.sContext, "手机号绑定异常", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * 绑定中弹窗
     */
    private void askReplacePhone(String msg) {
        // The prompt is built on the shared Activity rather than on this dialog. Because it is not
        // cancelable, the user must pick one of the two buttons, and either choice closes it.
        new AlertDialog.Builder(PassportPhoneBind.sContext)
                .setMessage(msg)
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    // Choosing no leaves the bind dialog open with its fields unchanged.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing yes resends the bind with replace set to 1, using the current
                        // field values.
                        PassportPhoneBind.this.phoneBind("1");
                    }
                }).setCancelable(false)
                .create().show();
    }

    /**
     * Close only dismisses the dialog; no result or callback is reported.
     */
    private View.OnClickListener closeBtnClick() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                PassportPhoneBind.this.dismiss();
            }
        };
    }


}
