/*
 * Shows the account login dialog. Its username and password fields are prefilled from the first
 * stored user, and its buttons route to Passport views for registration, phone login and account
 * recovery. Login and quick register post to the passport service through NBHTTP, with an
 * NBLoading label shown until the callback runs. On success they store the credentials with
 * Passport.addUser and then call Passport.loginSuccess. The constructor reads the stored user
 * before onCreate fills the fields, and the dropdown of stored users is built on first open and
 * reused after that.
 */
package com.belsano.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class PassportLogin extends Dialog{
	@SuppressWarnings("unused")
	private static final String TAG = "Passport";

	/**
	 * Static, so it holds the Activity passed to the most recently constructed dialog; it is used
	 * for toasts, hiding the keyboard, resources and starting the parent link.
	 */
	private static Activity sContext = null;
	private EditText mUsername;
	private EditText mPassword;
	private Button mQregBtn;
	private ImageButton mMoreUserBtn;
	private ScrollView mMoreUserLayout;
	
	/**
	 * Read once at construction; it sends the register button to the phone flow, changes the
	 * username hint and hides quick register.
	 */
	private boolean isPhoneLogin = false;
	private String mLastUsername;
	private String mLastPassword;

	public PassportLogin(Context context) {
		super(context);
		sContext = (Activity) context;
		isPhoneLogin = NB.getInstance().isPhoneLogin();
		// Any exception while reading the stored user, such as LinkedList.getFirst on an empty
		// list, falls back to empty strings so both fields start blank.
		try {
			mLastUsername = Passport.getInstance().getUsers().getFirst();
			mLastPassword = Passport.getInstance().getPwd(mLastUsername);
		} catch(Exception e) {
			mLastUsername = mLastPassword = "";
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A transparent window background lets the layout draw its own frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With cancel disabled, the back key and taps outside the dialog do not dismiss it.
		this.setCancelable(false);
        setContentView(R.layout.passport_login);
		
		((TextView) findViewById(R.id.version)).setText("v3.8.5");
        
        String parentUrl = NB.getInstance().mParentUrl;
		// The minors button is hidden when no parent URL is set; otherwise it opens that URL in a
		// viewer.
		if("".equals(parentUrl) || parentUrl == null){
			((Button) findViewById(R.id.minorsBtn)).setVisibility(View.GONE);
		}else{
			findViewById(R.id.minorsBtn).setOnClickListener(minorsBtnClick());
		}
		findViewById(R.id.phoneRegBtn).setOnClickListener(phoneRegBtnClick());
        findViewById(R.id.loginBtn).setOnClickListener(loginBtnClick());
        mQregBtn = (Button) findViewById(R.id.qregBtn);
        mQregBtn.setOnClickListener(qregBtnClick());
        findViewById(R.id.userRegBtn).setOnClickListener(regClick());
        findViewById(R.id.moreUserBtn).setOnClickListener(moreUserBtnClick());
        findViewById(R.id.pwdToggleBtn).setOnClickListener(pwdToggleBtnClick());
        findViewById(R.id.retrieveUserTextV).setOnClickListener(retrieveUserClick());
        findViewById(R.id.retrievePassTextV).setOnClickListener(retrievePassClick());
        
        mUsername = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.password);
        mMoreUserBtn = (ImageButton) findViewById(R.id.moreUserBtn);
        mMoreUserLayout = (ScrollView) findViewById(R.id.moreUserLayout);
        
        mUsername.setText(mLastUsername);
		mPassword.setText(mLastPassword);
		
		// The dropdown starts empty and hidden, so the child count check in moreUserBtnClick sees
		// zero and fills it on the first open.
		mMoreUserLayout.removeAllViews();
		mMoreUserLayout.setVisibility(View.INVISIBLE);
		
		// With no stored users the dropdown toggle is hidden, since there would be nothing to
		// list.
		if(Passport.getInstance().getUsers().size() < 1){
			mMoreUserBtn.setVisibility(View.INVISIBLE);
		}

		if(isPhoneLogin) {			
			mUsername.setHint("请输入账号或手机号");
			mQregBtn.setVisibility(View.GONE);
		}
	}
	
	private View.OnClickListener regClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In phone login mode the register button sets the phone registration flag to true
				// and opens the phone login view; phoneRegBtnClick opens the same view with the
				// flag set to false.
				if(isPhoneLogin) {
					NB.getInstance().setPhoneReg(true);
					Passport.getInstance().showPhoneLoginView();
				} else {
					Passport.getInstance().showRegView();
				}
			}
		};
	}
	
	private View.OnClickListener retrieveUserClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Passport.getInstance().showRetrieveAccountView();
			}
		};
	}
	
	private View.OnClickListener retrievePassClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Passport.getInstance().showRetrievePwdView();
			}
		};
	}
	
	private View.OnClickListener phoneRegBtnClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NB.getInstance().setPhoneReg(false);
				Passport.getInstance().showPhoneLoginView();
			}
		};
	}
	
	private View.OnClickListener loginBtnClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBUtils.hiddenKeyboard(sContext);
				// The username is trimmed and lowercased before it is sent and stored, so "  Alice
				// " and "alice" become the same saved entry; the password is sent exactly as
				// typed.
				final String username = mUsername.getText().toString().trim().toLowerCase();
				final String password = mPassword.getText().toString();
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", username);
				params.put("password", password);
				// The loading label stays up until a callback hides it, which is why both
				// onSuccess and onFailed begin with hide.
				NBLoading.getInstance().setLabel("登录中...").show();
				NBHTTP.getInstance().post("https://idsdk.example/passport/user/login", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					public void onSuccess(JSONObject res) {
						NBLoading.getInstance().hide();
						JSONObject data = res.optJSONObject("data");
						// A success reply without a data object is passed to onFailed, so
						// malformed replies also end in a toast.
						if(data == null) {
							onFailed(res);							
						} else {
							// Stored credentials are updated before loginSuccess; the false flag
							// passed there marks an ordinary login, while quick register passes
							// true.
							Passport.getInstance().addUser(username, password, true);
							final String uid = data.optString("uid");
							final String token = data.optString("token");
							final String mobileBind = data.optString("mobile_bind");
							Passport.getInstance().loginSuccess(uid, token, false, mobileBind);
						}
					}
					
					public void onFailed(JSONObject res) {
						NBLoading.getInstance().hide();
						// A missing code defaults to 999, which replaces the server message with
						// generic retry text; code 406 also clears the saved password for this
						// username through Passport.clearPwd.
						int code = res.optInt("code", 999);
						String msg = res.optString("msg");
						if (code == 999){
							msg = "登录失败，请稍候再试(999)";
						}
						if (code == 406) {
							Passport.getInstance().clearPwd(username);
						}
						Toast toast = Toast.makeText(sContext, msg, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
		};
	}

	private View.OnClickListener minorsBtnClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any failure to launch the viewer, such as no app handling the URL, is ignored
				// without feedback.
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(NB.getInstance().mParentUrl));
					sContext.startActivity(intent);
				} catch(Exception e) {}
			}
		};
	}

	private View.OnClickListener qregBtnClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBLoading.getInstance().setLabel("快速注册中...").show();
				// Quick register sends only the common request parameters; the server returns a
				// generated username and password, which are stored just like a normal login.
				HashMap<String, String> params = new HashMap<String, String>();
				NBHTTP.getInstance().post("https://idsdk.example/passport/user/register-quick", NBHTTP.getCommonReqParams(params), new NBHTTPResult(){
					public void onSuccess(JSONObject res) {
						NBLoading.getInstance().hide();
						JSONObject data = res.optJSONObject("data");
						if(data == null) {
							onFailed(res);
						} else {
							final String username = data.optString("username");
							final String password = data.optString("password");
							final String uid = data.optString("uid");
							final String token = data.optString("token");
							Passport.getInstance().addUser(username, password, true);
							NBUtils.log(TAG, "快速注册成功：" + uid);
							final String mobileBind = data.optString("mobile_bind");
							Passport.getInstance().loginSuccess(uid, token, true, mobileBind);
						}
					}
					
					public void onFailed(JSONObject res) {
						NBLoading.getInstance().hide();
						String msg = res.optString("msg");
						// Unlike login, a missing code reads as 0 here, so the generic text
						// replaces the message only when the server explicitly returns 999.
						if (res.optInt("code") == 999){
							msg = "快速注册失败，请稍候再试(999)";
						}
						
						Toast toast = Toast.makeText(sContext, msg, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
		};
	}

	private View.OnClickListener moreUserBtnClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts as a toggle. If the list is visible, it hides it, plays the reverse
				// rotation on the arrow and returns; otherwise it fills the list on first open and
				// then shows it.
				if(mMoreUserLayout.getVisibility() == View.VISIBLE) {
					Animation aniR = AnimationUtils.loadAnimation(sContext, R.drawable.rotate_r180);
					mMoreUserLayout.setVisibility(View.INVISIBLE);
					mMoreUserBtn.startAnimation(aniR);
					return;
				} else if(mMoreUserLayout.getChildCount() <= 0){
					// -1 and -2 are MATCH_PARENT for width and WRAP_CONTENT for height, so each
					// row spans the list.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
					
					LinearLayout layout = new LinearLayout(sContext);
					layout.setLayoutParams(params);
					layout.setOrientation(LinearLayout.VERTICAL);
					
					// One listener is shared by all rows. It copies the row's label into the
					// username field, loads that user's saved password, then clicks the toggle,
					// which hides the list because the list is visible at that point.
					View.OnClickListener listener = new View.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							String username = ((Button)v).getText().toString();
							mUsername.setText(username);
							mPassword.setText(Passport.getInstance().getPwd(username));
							mMoreUserBtn.callOnClick();
						}
					};
					
					LinkedList<String> users = Passport.getInstance().getUsers();
					// Rows follow getUsers order and are built only while the list is empty, so
					// users added later in this dialog's life do not appear.
					for(int i = 0; i < users.size(); i++) {
						Button b = new Button(sContext, null, 0, R.style.ButtonDefault);
						b.setLayoutParams(params);
                      	b.setGravity(Gravity.START);  
						b.setText(users.get(i));
						b.setTextColor(sContext.getResources().getColor(R.color.nb_black));
						b.setBackgroundResource(R.drawable.bg_more_user_item_btn);
						b.setOnClickListener(listener);
						layout.addView(b);
					}
					mMoreUserLayout.addView(layout);
				}
				
				Animation anim = AnimationUtils.loadAnimation(sContext, R.drawable.rotate_180);
				mMoreUserLayout.setVisibility(View.VISIBLE);
				mMoreUserBtn.startAnimation(anim);
			}
		};
	}

	private View.OnClickListener pwdToggleBtnClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton btn = (ImageButton)findViewById(R.id.pwdToggleBtn);
				// The toggle checks for the exact hidden-password input type: hidden text becomes
				// visible and the button shows the hide image, while any other type becomes hidden
				// and shows the show image.
				if (mPassword.getInputType() == (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
					mPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					btn.setImageDrawable(sContext.getResources().getDrawable(R.drawable.btn_hide)); 
				}else{
					mPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					btn.setImageDrawable(sContext.getResources().getDrawable(R.drawable.btn_show));
				}
			}
		};
	}
}
