/*
 * Shows a non-cancellable dialog with the saved username while it posts the saved credentials to
 * the login endpoint, and acts on the answer no sooner than 1.5 seconds after show(). The HTTP
 * callbacks store the response in mLoginResult, and a daemon Timer calls checkLoginResult on the
 * UI thread. Whichever of the two comes second does the handling, and mStartCheckLogin records
 * that the timer has already fired. A code of 200 hands uid, token and mobile_bind to Passport;
 * any other code clears cached data as needed, shows a toast and returns to the login view. The
 * switch-user link cancels the timer and goes straight to the login view.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PassportAutoLogin extends Dialog {

    private static final String TAG = "Passport";

    /**
     * Static, so it holds the Activity of the most recently constructed instance; the constructor
     * casts the given context, so that context must be an Activity.
     */
    private static Activity sContext;

    private String mLastUsername;
    private String mLastPassword;

    //自动登录返回的数据
    private JSONObject mLoginResult;

    //回调时是否开始处理结果
    private Boolean mStartCheckLogin = false;

    /**
     * Created in show(), then cancelled and set to null once the result is handled or the user
     * switches account.
     */
    private Timer mTimer;


    public PassportAutoLogin(Context context, String username, String password) {
        super(context);

        sContext = (Activity) context;

        mLastUsername = username;
        mLastPassword = password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置背景透明
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCancelable(false);

        setContentView(R.layout.passport_autologin);

        //设置上次登录的用户名
        TextView username = (TextView) findViewById(R.id.username);
        username.setText(mLastUsername);

        //切换用户
        View switchUsername = findViewById(R.id.switchUsername);
        switchUsername.setOnClickListener(switchUsername());
    }


    @Override
    public void show() {
        NBUtils.log(TAG, "PassportAutoLogin.show");

        super.show();

        //1.5秒后检查登录结果
        mTimer = new Timer(true);
        // The task runs on the timer's own thread, so the check is posted to the UI thread, where
        // it can show toasts and change views.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkLoginResult();
                    }
                });
            }
        }, 1500);

        //自动登录
        Map<String, String> params = new HashMap<String,String>();
        params.put("username", mLastUsername);
        params.put("password", mLastPassword);
        NBHTTP.getInstance().post(PassportConst.SDK_HOST + PassportConst.LOGIN_URI, NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject resultData) {
                mLoginResult = resultData;

                //定时检查时尚未拿到结果，则在此处理
                if (mStartCheckLogin) {
                    checkLoginResult();
                }
            }

            @Override
            public void onFailed(JSONObject resultData) {
                mLoginResult = resultData;

                //定时检查时尚未拿到结果，则在此处理
                if (mStartCheckLogin) {
                    checkLoginResult();
                }
            }
        });
    }


    private void checkLoginResult() {
        // Example: if the response came back after 0.8 s, it is already stored here and is handled
        // at once; if it comes after 2 s, this call only raises the flag, and the callback calls
        // back into this method.
        if (mLoginResult == null) {
            //结果未返回，标识由请求回调处理结果
            mStartCheckLogin = true;

            return;
        }

        //结果已处理，释放定时器
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // A response without a code defaults to 999, so it is handled like a 999 error, which
        // clears the last user and the token.
        int errno = mLoginResult.optInt("code", 999);
        String message = mLoginResult.optString("msg");
        if (errno == 200) {
            JSONObject data = mLoginResult.optJSONObject("data");
            String uid = data.optString("uid");
            String token = data.optString("token");
            String mobileBind = data.optString("mobile_bind");

            Passport.getInstance().loginSuccess(uid, token, false, mobileBind);
        } else {
            //如果自动登录报错，则清除相应缓存，回到登录界面
            if (errno == 999) {
                Passport.getInstance().clearLastUser();
                Passport.getInstance().clearToken(mLastUsername);
                message = "自动登录失败(999)";
            } else if (errno == 406) {
                //清除密码/token缓存，回到登录界面
                Passport.getInstance().clearPwd(mLastUsername);
                Passport.getInstance().clearToken(mLastUsername);
            }

            //toast提示错误信息
            Toast toast = Toast.makeText(sContext, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            //展示其他登录界面
            Passport.getInstance().showLoginView();
        }
    }

    /**
     * 切换用户
     */
    private View.OnClickListener switchUsername() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag stops a response that arrives after switching from being
                // processed by the HTTP callback.
                mStartCheckLogin = false;

                //先处理掉定时器
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }

                //回到登录界面
                //回填最新的用户名和密码到登录界面
                String lastUsername = Passport.getInstance().lastUser();
                // lastUser and its password are read before clearLastUser and clearToken run
                // below, and the name comes from Passport rather than from mLastUsername.
                Passport.getInstance().addUser(lastUsername, Passport.getInstance().getPwd(lastUsername), true);

                //清除上次登录的用户名，清除token缓存
                Passport.getInstance().clearLastUser();
                Passport.getInstance().clearToken(lastUsername);

                //展示其他登录界面
                Passport.getInstance().showLoginView();
            }
        };
    }


}
