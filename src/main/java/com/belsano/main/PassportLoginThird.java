/*
 * Shows a login chooser offering guest, Facebook, Google and account login. Guest login posts to
 * the passport register-guest endpoint; on success it passes the returned username, password, uid
 * and token to Passport.loginSuccessFinish tagged "guest", and on failure it shows a centered
 * toast. Facebook and Google hand off to BELSANO with both flags false, and account login calls
 * Passport.login.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.manifest.R;

import java.util.HashMap;

import org.json.JSONObject;

public class PassportLoginThird extends Dialog {
	private static final String TAG = "PassportLoginThird";
	/**
	 * Static, so it keeps the Activity from the most recently constructed dialog; it supplies the
	 * loading label string and the toast context.
	 */
	private static Activity sContext = null;
	private LinearLayout mGuestLogin, mFBLogin, mGoogle;
	public PassportLoginThird(Context context) {
		super(context);
		sContext = (Activity) context;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the back key and taps outside the dialog do not dismiss it.
		this.setCancelable(false);
        setContentView(R.layout.passport_login_third);

        mGuestLogin = (LinearLayout) findViewById(R.id.guestLoginBtn);
        mFBLogin = (LinearLayout) findViewById(R.id.facebookLoginBtn);
        mGoogle = (LinearLayout) findViewById(R.id.googleLoginBtn);
        mGuestLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBLoading.getInstance().setLabel(sContext.getResources().getString(R.string.guest_login_text_)).show();
				HashMap<String, String> params = new HashMap<String, String>();
				// Sends only the common request parameters; the server generates the guest
				// credentials.
				NBHTTP.getInstance().post("https://idsdk.example/passport/user/register-guest", NBHTTP.getCommonReqParams(params), new NBHTTPResult(){
					public void onSuccess(JSONObject res) {
						NBLoading.getInstance().hide();
						JSONObject data = res.optJSONObject("data");
						// A reply without data goes to onFailed, which hides the loading label and
						// shows the server message.
						if(data == null) {
							onFailed(res);
						} else {
							final String username = data.optString("username");
							final String password = data.optString("password");
							final String uid = data.optString("uid");
							final String token = data.optString("token");
							BELSANO.mLog("","username 保存时：" + username +
									"\n uid 保存时：" + uid+
									"\n login type 保存时：" + "guest");
							Passport.getInstance().loginSuccessFinish(username, password, uid, token, "guest");
						}
					}
					
					public void onFailed(JSONObject res) {
						NBLoading.getInstance().hide();
						String msg = res.optString("msg");
						// A missing code reads as 0, so the generic text appears only when the
						// server explicitly returns 999.
						if (res.optInt("code") == 999){
							msg = "Login failed(999)";
						}
						
						Toast toast = Toast.makeText(sContext, msg, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
		});
        
        mFBLogin.setOnClickListener(new View.OnClickListener() {//facebook 登录
			
			@Override
			public void onClick(View v) {
				BELSANO.getInstance().facebookLogin(false,false);
			}
		});
        mGoogle.setOnClickListener(new View.OnClickListener() {//Google 登录
			
			@Override
			public void onClick(View v) {
				BELSANO.getInstance().GoogleLogin(false,false);
			}
		});
        findViewById(R.id.accountLoginBtn).setOnClickListener(new View.OnClickListener() {//账号登录
			@Override
			public void onClick(View v) {
				Passport.getInstance().login();
			}
		});
	}

}
