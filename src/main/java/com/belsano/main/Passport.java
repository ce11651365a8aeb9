/*
 * Keeps the app's account sign-in state and drives its login dialogs through one lazily created
 * instance. sdkInit must run first, because it sets the static Activity, result callback, current
 * dialog and three SecurePreferences stores that every other method reads. The login flows read
 * the last username and its saved password or token, then either show a dialog or call the
 * fast-login or third-party endpoints. Successful logins end in loginSuccessFinish and
 * addUserInfo, which write the credentials back and report code 200. Every show method dismisses
 * the tracked dialog before replacing it, so only the newest one is tracked.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;
import com.securepreferences.SecurePreferences;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登陆模块管理器
 * 
*/
public class Passport{

    private static final String TAG = "BELSANO_Passport";

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static Passport sInstance = null;

    /**
     * Callback passed to sdkInit. Every result code here goes through it: 100/101 for init, 200
     * for login, 201 for a failed login, 301 for pay.
     */
    private static NBResult sNBResult;

    /**
     * Holds the JSON list of known usernames under KEY_ALL_LOGIN_USERS and the last username under
     * KEY_LAST_USERNAME.
     */
    private static SecurePreferences sPref = null;

    /**
     * Keyed by the raw username and holds that user's saved password; an empty string means none
     * is saved.
     */
    private static SecurePreferences sPwdPref = null;

    /**
     * Holds tokens under KEY_LOGIN_TOKEN plus the username, uids under the same prefix plus the
     * token, and one global "loginType" entry.
     */
    private static SecurePreferences sLoginToken = null;

    /**
     * Dialog currently on screen. sdkInit seeds it with a plain Dialog so isShowing can be called
     * before any real view has been shown.
     */
    public static Dialog sCurrDialog;

    /**
     * Host Activity from sdkInit; used as the context for every dialog, toast and store here.
     */
    @SuppressWarnings("unused")
	private static Activity sContext;

    /**
     * Re-entry guard for login. It is a Boolean object that sdkInit sets to false, so login needs
     * sdkInit to have run first. Only loginSuccess sets it back to false.
     */
    @SuppressWarnings("unused")
	private static Boolean sIsLogining;
    
    public static final String LOGIN_TYPE_GUEST="guest";
    public static final String LOGIN_TYPE_FACEBOOK="facebook";
    public static final String LOGIN_TYPE_GOOGLE="google";
    /**
     * Links CheckUser to the next addUserInfo; see the note there.
     */
    private Boolean passwordForToken = false;
	private PassportDialog cancellationDialog;
	private PassportDialog passportDialog1;
	/**
	 * Created on the first guest login and reused after that. Each call installs a new listener,
	 * so the callbacks see that call's arguments.
	 */
	private PassportDialog guestDialog;
	/**
	 * user_delay_canceled from the last successful fast login. Within this class only CheckUser's
	 * success handler assigns it, and loginSuccessFinish checks it for 1 on the non-guest path.
	 */
	public int delay = 0;
    
    
    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private Passport(){
    	
    };

    /**
     * The method is already synchronized, so the inner check on Passport.class runs under the same
     * lock. The first call creates the instance and later calls return it.
     */
    public static synchronized Passport getInstance() {
        if (sInstance == null) {
            synchronized (Passport.class) {
                if (sInstance == null) {
                    sInstance = new Passport();
                }
            }
        }
        return sInstance;
    }


    /**
     * 模块初始化
     * 
     * @param context
     * @param cb
     */
    public void sdkInit(final Activity context,final NBResult cb){
        NBUtils.log(TAG, "sdkInit");
        sContext = context;
        sNBResult = cb;
        // A plain placeholder dialog, so the show methods never call isShowing on null.
        sCurrDialog = new Dialog(sContext);
        sIsLogining = false;
        // Each accessor below reads one of these three stores, so those accessors fail if they are
        // called before sdkInit.
        sPref = new SecurePreferences(sContext, PassportConst.SECURE_PREFERENCES_FILE);
        sPwdPref = new SecurePreferences(sContext, PassportConst.SECURE_PREFERENCES_PWD_FILE);
        sLoginToken = new SecurePreferences(sContext, PassportConst.SECURE_PREFERENCES_TOKEN);
        final HashMap<String, String> params = new HashMap<String, String>();
        // Fetches the accounts tied to this device using only the common request parameters. They
        // are merged into local storage before code 100 is reported; a failed request reports 101
        // and stores nothing.
        NBHTTP.getInstance().post("https://api.example/passport/user/udid-users",
                NBHTTP.getCommonReqParams(params),
                new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // A missing data array becomes empty, so the loop is skipped and code 100
                        // is still reported.
                        JSONArray userList = res.optJSONArray("data");
                        if (userList == null) {
                            userList = new JSONArray();
                        }
                        // Walks the array backwards. Because addUser moves each saved name to the
                        // front, the stored order ends up matching the server order. For example,
                        // data [a,b,c] is processed as c,b,a and leaves the list as [a,b,c].
                        for(int i = userList.length()-1; i >= 0; i--){
                            JSONObject one = userList.optJSONObject(i);
                            String username = one.optString("username");
                            // The "fp" field is stored as the password, and is empty when absent.
                            String password = one.optString("fp","");
                            NBUtils.log(TAG,"udid_users:"+username);
                            /**
                             * 判断用户名是否存在，若已经存在，则不保存
                             */
                            if(getPwd(username).equals("")){
                                NBUtils.log(TAG,"new save:"+username);
                                addUser(username,password,false);
                            }
                        }
                        sNBResult.onResult(100, NBResult.DEFAULT_RESULT);
                    }

                    @Override
                    public void onFailed(JSONObject res) {
                        NBUtils.log(TAG, "获取udid users请求失败:"+res);
                        sNBResult.onResult(101, NBResult.DEFAULT_RESULT);

                    }
                });
    }

    /**
     * 登陆
     */
    protected void login(){
        // The guard stays true until loginSuccess runs, so repeated calls return here until then.
        if (sIsLogining) {
            NBUtils.log(TAG, "正在登录中，请勿重复执行登录");
            return;
        }
        sIsLogining = true;
        String lastUser = lastUser();
        String lastPwd = getPwd(lastUser);
        // Falls back to the saved token when no password is stored, so a token-only account can
        // still auto-login. PassportAutoLogin receives whichever value was found.
        if (lastPwd.equals("")) {
            lastPwd = getToken(lastUser);
        }
        // The manual login view is used when there is no last user, or when that user has neither
        // a password nor a token.
        if (lastUser.equals("") || lastPwd.equals("")) {
            showLoginView();
        } else {
            showAutoLoginView(lastUser, lastPwd);
        }
    }
    
    public boolean isAgree(){
    	boolean agree = false;
    	// Only the exact stored value "ok" counts as agreement; a missing entry defaults to "" and
    	// gives false.
    	String value=SharedPreferUtil.getSharedValue(sContext, "isAgree","");
    	if(value.equals("ok")){
    		agree=true;
    	}else{
    		agree=false;
    	}
    	return agree;
    }
    protected void loginThird(){
        // Picks one of three routes: the terms screen on first start or without agreement, the
        // third-party login view when nothing is saved, or a fast login with the saved
        // credentials.
        final String lastUser = lastUser();
        final String lastPwd = getPwd(lastUser);
        final String token = getToken(lastUser);
        // The uid is found through the token saved for the last user, so both come back empty when
        // no token is stored.
        final String uid=getUid(token);
        // Clearing isFirstStart after showing the terms makes later calls in this process take the
        // else branch.
        if(BELSANOApplication.isFirstStart){//首次登录	
        	BELSANO.mLog("","首次登录中...");
        	showPassportTermsService(true);
            BELSANOApplication.isFirstStart=false;
            //权限申请
            if (NB.getInstance().isNeedPermissionAsk()) {
            	BELSANO.mLog("","用户将调起permissionAsk");
                NB.getInstance().permissionAsk(sContext, true);
            }
        }else{
        	if(!isAgree()){
        		BELSANO.mLog("","虽然不是第一次登录游戏，但是玩家之前没同意用户协议，所以这里重新唤起");
        		showPassportTermsService(true);
                //权限申请
                if (NB.getInstance().isNeedPermissionAsk()) {
                	BELSANO.mLog("","用户将调起permissionAsk");
                    NB.getInstance().permissionAsk(sContext, true);
                }
        	}else{
        		 // Both the username and the token must be empty to show the login view. For
        		 // example, user "u1" with an empty token still goes to CheckUser, which then
        		 // sends the saved password.
        		 if (lastUser.equals("") && token.equals("")) {
        			 BELSANO.mLog("","用户将调起showLoginThirdView");
       	            showLoginThirdView();
       	            if (NB.getInstance().isNeedPermissionAsk()) {
       	            	BELSANO.mLog("","用户将调起permissionAsk");
       	                NB.getInstance().permissionAsk(sContext, true);
       	            }
       	        } else {
       	            // Auto login
       	            BELSANO.mLog("","快速登录中:\n username 获取时："+lastUser+"\n uid 获取时："+uid+"\n login type 获取时："+getLoginType());
       	            CheckUser(lastUser,lastPwd,token,uid,getLoginType());
       	        }
        	}
        }
    }

    /**
     * Clears the Facebook and Google sessions, the last username and the login type. Saved
     * passwords, tokens and the user list stay, so the account still appears in getUsers.
     */
    protected void logout(){
    	//退出登录时，需要将facebook/Google的cache清除
    	BELSANO.getInstance().facebookLogout();
    	BELSANO.getInstance().GoogleLogout();
        clearLastUser();
        addLoginType("");
    }


    /**
     * app app服务器的第三方支付
     * 
     * @param productName
     * @param price
     * @param extra
     */
    protected void pay(String productName, String price, String extra) {
        // Ignores the product, price and extra; every call shows this toast and reports code 301.
        Toast.makeText(sContext,"暂不支持此支付方式，请联系客服.",Toast.LENGTH_LONG).show();
        sNBResult.onResult(301, NBResult.DEFAULT_RESULT);
    }

    /**
     * 弹出登录页
     */
    protected void showLoginView(){
        // The same pattern as every show method below: dismiss the tracked dialog, then build,
        // track and show the new one.
        NBUtils.log(TAG, "showLoginView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportLogin(sContext);
        sCurrDialog.show();
    }

    protected void showLoginThirdView(){
    	BELSANO.mLog("","showLoginThirdView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportLoginThird(sContext);
        sCurrDialog.show();
    }
    
    protected void showPassportTermsService(boolean firstLogin) {
    	BELSANO.mLog("","PassportTermsService");
    	if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
    	sCurrDialog = new PassportTermsService(sContext,firstLogin);
        sCurrDialog.show();
    }
    
    protected void showPassportLoginThirdStart(){
    	BELSANO.mLog("","PassportLoginThirdStart");
    	if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
    	sCurrDialog = new PassportLoginThirdStart(sContext);
        sCurrDialog.show();
    }
    
    protected void showPassportLoginThirdSet() {
    	BELSANO.mLog("","PassportLoginThirdSet");
    	if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
    	sCurrDialog = new PassportLoginThirdSet(sContext);
        sCurrDialog.show();
    }
    
    protected void showPhoneLoginView(){
        NBUtils.log(TAG, "showPhoneLoginView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportPhoneReg(sContext);
        sCurrDialog.show();
    }

    /**
     * 弹出自动登录页面
     * 
     * @param username
     * @param password
     */
    protected void showAutoLoginView(String username, String password){
        NBUtils.log(TAG, "showAutoLoginView:" + username);
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportAutoLogin(sContext, username, password);
        sCurrDialog.show();
    }

    /**
     * 弹出注册页
     */
    protected void showRegView(){
        NBUtils.log(TAG, "showRegView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportReg(sContext);
        sCurrDialog.show();
    }

    /**
     * 修改密码
     */
    protected void showEditPwdView(Context context,int mode, String authCode, String phoneOrEmail){
        // The dialog is built with sContext, not with the context argument.
        NBUtils.log(TAG, "showEditPwdView:" + mode + "/" + authCode);
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportEditPwd(sContext, mode, authCode, phoneOrEmail);
        sCurrDialog.show();
    }

    /**
     * 找回帐号
     */
    protected void showRetrieveAccountView(){
        NBUtils.log(TAG, "showRetrieveAccountView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportRetrieveAccount(sContext);
        sCurrDialog.show();
    }

    /**
     * 弹出找回密码A UI 找回方式与OR
     */
    protected void showRetrievePwdView(){
        NBUtils.log(TAG, "showRetrievePwdView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportRetrievePwd(sContext);
        sCurrDialog.show();
    }

    /**
     * 弹出找回密码B UI 找回方式 有一栏输入用户名，有2个按钮邮箱找回和手机找回
     */
    protected void showRetrievePwdAView(){
        NBUtils.log(TAG, "showRetrievePwdAView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportRetrievePwdA(sContext);
        sCurrDialog.show();
    }

    /**
     * 弹出找回密码 UI 邮箱找回 通过下载邮件里面的链接来找回
     */
    protected void showRetrievePwdBView(int mode,String forgetUsername,String phoneOrEmail){
        NBUtils.log(TAG, "showRetrievePwdBView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportRetrievePwdB(sContext,mode,forgetUsername,phoneOrEmail);
        sCurrDialog.show();
    }

    /**
     * 弹出账号绑定手机的验证页
     * 
     * @param uid
     * @param token
     */
    protected void showPhoneBindView(String uid, String token){
        NBUtils.log(TAG, "showPhoneBindView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportPhoneBind(sContext, uid, token);
        sCurrDialog.show();
    }

    /**
     * 弹出手机找回密码的验证页
     * 
     * @param mode
     * @param phoneOrEmail
     */
    protected void showRetrievePwdBVerify(int mode, String phoneOrEmail){
        NBUtils.log(TAG, "showPhoneBindView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportRetrievePwdBVerify(sContext, mode, phoneOrEmail);
        sCurrDialog.show();
    }

    /**
     * 登录成功事件
     * 
     * @param uid
     * @param token
     * @param isReg
     */
    protected void loginSuccess(String uid, String token, Boolean isReg, String isBind){
        // Reports 200 with uid, token and isReg as "1" or "0", then releases the login guard.
        // isReg and isBind must be non-null, because both are unboxed or compared directly.
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("uid", uid);
        result.put("token", token);
        result.put("isReg", (isReg ? "1":"0"));
        sNBResult.onResult(200, result);
        sIsLogining = false;
        // The phone-bind dialog opens only after the result has been delivered.
        if (isBind.equals("1")) {
            showPhoneBindView(uid, token);
        }
    }
    /**
     * 游客===登录成功Finish,保存信息
     * 非游客===登录成功Finish,保存信息
     * @param username
     * @param password
     * @param uid
     * @param token
     * @param loginType 
     * */
    protected void loginSuccessFinish(final String username, final String password, final String uid, final String token, final String loginType){
    	 if (sCurrDialog.isShowing()) {
             sCurrDialog.dismiss();
         }
    	// Unlike loginSuccess, this result map carries only uid and token.
    	final Map<String, String> result = new HashMap<String, String>();
    	
    	 // On a guest login nothing is saved or reported until the user confirms. Declining clears
    	 // passwordForToken and returns to the third-party login view.
    	 if(loginType.equals(Passport.LOGIN_TYPE_GUEST)){
	         	BELSANO.mLog("","isGuestLogin ："+"弹出提示，询问是否以游客身份进入");
	         	if(guestDialog==null){
	         		guestDialog=new PassportDialog(sContext,sContext.getResources().getString(R.string.tv_dialog_massage_1),sContext.getResources().getString(R.string.bt_dialog_yes1),sContext.getResources().getString(R.string.bt_dialog_no1));
	         	}
	    		guestDialog.show();
	    		guestDialog.setListener(new PassportDialog.Listener() {
	    			@Override
	    			public void yesCallback() {
	    				/**
	    		    	 *保存账号、登录成功后的token/uid到本地
	    		    	 */
	    				BELSANO.mLog("","游客===登录成功,最后的回调 :\n username 保存时："+username+"\n uid 保存时："+uid+"\n login type 保存时："+loginType);
	    		    	// Goes through getInstance, which returns this same singleton.
	    		    	getInstance().addUserInfo(username,password,token,uid,loginType);
	    		        /** 结果处理 */
	    		        result.put("uid", uid);
	    		        result.put("token", token);
	    		        sNBResult.onResult(200, result);
	    		        /**
	    		         *关闭对话框 
	    		         */
	    		        guestDialog.dismiss();
	    			}
	    			@Override
	    			public void noCallback() {
	    				passwordForToken = false;
	    				showLoginThirdView();
	    				guestDialog.dismiss();
	    			}
	    		});
         	}else{
	     		/**
		    	 *保存账号、登录成功后的token/uid到本地
		    	 */
         		 BELSANO.mLog("","非游客===登录成功,最后的回调 :\n username 保存时："+username+"\n uid 保存时："+uid+"\n login type 保存时："+loginType);
				 // Non-guest logins are saved and reported at once, with no confirmation step.
				 getInstance().addUserInfo(username,password,token,uid,loginType);
			     /** 结果处理 */
			     result.put("uid", uid);
			     result.put("token", token);
			     sNBResult.onResult(200, result);
			     // A value of 1 from the last fast login shows the offer to undo the account
			     // cancellation, after the 200 result has already been sent.
			     if (delay == 1) {
						AccountCancellation();
					}
         	}
    }
    /**
     * 快速登陆关于账号注销
     */
	private void AccountCancellation() {
		BELSANO.mLog("","快速登录成功了，询问是否取消销户");
		// A new dialog is built on every call, unlike guestDialog.
		cancellationDialog=new PassportDialog(sContext,sContext.getResources().getString(R.string.tv_dialog_massage_4),sContext.getResources().getString(R.string.bt_dialog_yes4),sContext.getResources().getString(R.string.bt_dialog_no4));
		cancellationDialog.show();
		cancellationDialog.setListener(new PassportDialog.Listener() {
			@Override
			public void yesCallback() {
				BELSANO.mLog("","快速登录成功了，取消销户,点了是");
				cancellationDialog.dismiss();
				   /** 取消销户 */
				   Map<String, String> params = new HashMap<String, String>();
				   String username =  lastUser();
				   String lastPwd = getPwd(username);
				   String lastToken = getToken(username);
				   // Sends the saved password when there is one, otherwise the token, matching how
				   // CheckUser chooses its credential.
				   String tokenOrPwd = lastPwd.equals("") ? lastToken : lastPwd;
					params.put("username", lastUser());
					params.put("password", tokenOrPwd);
					// The "undo" optype asks the cancel endpoint to reverse a pending
					// cancellation. Neither outcome reports a code through sNBResult; the user
					// only sees a toast.
					params.put("optype", "undo");
					BELSANO.mLog("","取消销户参数：username="+username);
					NBLoading.getInstance().setLabel("Account cancellation ...").show();
					NBHTTP.getInstance().post("https://api.example/passport/user/cancel", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
						@Override
						public void onSuccess(JSONObject res) {
							NBLoading.getInstance().hide();
							/** 响应 */
					        JSONObject data = res.optJSONObject("data");
					        // A response without data goes to the failure handler, so the loading
					        // view is hidden and any server message is shown.
					        if (data == null) {
					            onFailed(res);
					            return;
					        }
					        String msg = res.optString("msg");//消息
					        BELSANO.mLog("","取消销户操作成功："+msg);
					        // A blank message shows no toast.
					        if (!msg.trim().equals("")) {
					        	Toast.makeText(sContext, msg, Toast.LENGTH_LONG).show();
							}
					        
						}
						@Override
						public void onFailed(JSONObject res) {
							NBLoading.getInstance().hide();
							String msg = res.optString("msg");//消息
							BELSANO.mLog("","取消销户操作失败："+msg);
					        if (!msg.trim().equals("")) {
								Toast.makeText(sContext, msg, Toast.LENGTH_LONG).show();
							}
						}
					});
			}
			@Override
			public void noCallback() {
				BELSANO.mLog("","快速登录成功了，取消销户,点了  否");
				cancellationDialog.dismiss();
			}
		});
	}
    
    /**
     * 用已保存的账号信息进行快速登录验证
     * @param loginType 
     * 
     * */
    protected void CheckUser(final String username, final String password, String token, final String uid, final String loginType){
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        /**
         * 弹出loading
         */
        NBLoading.getInstance().setLabel("Fast login ...").show();

        /** 登陆注册 */
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("token", token);
        params.put("uid",uid);
        // When no password is saved, the token goes in the password field and passwordForToken is
        // set. addUserInfo then saves an empty password, not the token. For example, password ""
        // with token "t9" sends "t9" and stores "".
        if (password.equals("")) {
            passwordForToken = true;
            params.put("password", token);
        } else {
            params.put("password", password);
        }
        NBHTTP.getInstance().post("https://api.example/passport/user/login", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {

            @Override
            public void onSuccess(JSONObject res) {
            	NBLoading.getInstance().hide();
                /** 响应 */
                JSONObject data = res.optJSONObject("data");
                if (data == null) {
                    onFailed(res);
                    return;
                }
                // These locals shadow the parameters, so the uid and token saved later come from
                // the server response. The username and original password come from the caller.
                String uid = data.optString("uid");
                String token = data.optString("token");
                // optInt gives 0 when the field is missing, so no cancellation prompt appears.
                delay = data.optInt("user_delay_canceled");
                BELSANO.mLog("","快速登录验证成功：uid="+uid);
                loginSuccessFinish(username,password,uid,token,loginType);                
            }

            @Override
            public void onFailed(JSONObject res) {
            	NBLoading.getInstance().hide();
            	passwordForToken = false;
                String msg = res.optString("msg");//消息
                int code = res.optInt("code");
                // Code 999 replaces the server message with a fixed text before it is shown.
                if(code == 999){
                	msg = "Fast login failed" + "("+999+")";
                }
                BELSANO.mLog("","快速登录失败："+res.toString()+"\n "+"用户将调起showLoginThirdView");
                // Every failure returns to the third-party login view, reports 201 and shows a
                // toast.
                showLoginThirdView();
                sNBResult.onResult(201, NBResult.DEFAULT_RESULT);
                Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 第三方登录/绑定验证
     * */
    protected void ThirdLoginSuccess(final String openid, String token ,final String login_pfkey,boolean isLink,boolean isForceLink){
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }

        /** 登陆注册 */
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openid);
        params.put("token", token);
        params.put("login_pfkey", login_pfkey);//注册方式
        // When linking, the last user's uid and token are sent as guest credentials. The uid is
        // looked up through that same token.
        if(isLink){
        	String username= lastUser();
        	String uid = getUid(getToken(username));
        	BELSANO.mLog("",login_pfkey+"（绑定）登录进行中。。。"+" uesename:"+username);
        	params.put("guest_uid", uid);
        	params.put("guest_token", getToken(username));
        }
        // Adds force_binding="1" on top of any link parameters.
        if(isForceLink){
        	BELSANO.mLog("",login_pfkey+"（强制）（绑定）登录进行中。。。");
        	params.put("force_binding", "1");
        }
        
        BELSANO.mLog("",login_pfkey+"三方登录/绑定，验证参数：\n"+"openid="+openid);
        NBLoading.getInstance().setLabel("Three party login or association in progress...").show();
        NBHTTP.getInstance().post("https://api.example/passport/user/register-third", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {

            @Override
            public void onSuccess(JSONObject res) {
            	NBLoading.getInstance().hide();
                /** 响应 */
                JSONObject data = res.optJSONObject("data");
                if (data == null) {
                    onFailed(res);
                    return;
                }
                // The username and password saved for this account come from the server response,
                // not from the device.
                String username = data.optString("username");
                String password = data.optString("password");
                String uid = data.optString("uid");
                String token = data.optString("token");
                String msg = res.optString("msg");
               
                // The server message is shown only for linking calls.
                if(isLink){
                	 if (!msg.equals("")) {
 				        	Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
 						}
                	BELSANO.mLog("",login_pfkey+"（绑定）登录成功：uid="+uid);
                }
                
                if(isForceLink){
                	BELSANO.mLog("",login_pfkey+"（强制绑定）登录成功：uid="+uid);
                }
            	loginSuccessFinish(username,password,uid,token,login_pfkey);
            }

            @Override
            public void onFailed(JSONObject res) {
            	NBLoading.getInstance().hide();
                String msg = res.optString("msg");
               
                BELSANO.mLog("",login_pfkey+"登录失败："+res.toString());
                int code = res.optInt("code");
                // Code 410 only shows a resource message. No dialog is reshown and no result code
                // is reported, although the tracked dialog was dismissed at the start.
                if(code ==410){
                	BELSANO.mLog("","三方登录失败："+"此三方账号已有绑定信息");	
	                Toast.makeText(sContext, sContext.getResources().getString(R.string.tv_dialog_massage_6), Toast.LENGTH_SHORT).show();
                }else if(code == 999){
                	BELSANO.mLog("","三方登录"+"code = "+999+"："+res.toString());
                	showLoginThirdView();
                	sNBResult.onResult(201, NBResult.DEFAULT_RESULT);
                }else{
                	 BELSANO.mLog("","三方登录失败："+res.toString()+"\n "+"用户将调起showLoginThirdView");
                	 showLoginThirdView();
                	 sNBResult.onResult(201, NBResult.DEFAULT_RESULT);	
                }
            }
        });
    }
    
    /**
     * 密码修改成功
     * 
     */
    protected void editPwdSuccess(String username,String password){ 
        // The arguments are not stored, so the saved password is unchanged here; the user is
        // simply sent back to the login view.
        showLoginView();
    }

    /**
     * 获取已经登录成功的用户名而且有密码
     * 
     * @return
     */
    protected LinkedList<String> getUsers(){
        LinkedList<String> output = new LinkedList<String>();
        try {
            // Defaults to "[]", so a missing list gives an empty result.
            String list = sPref.getString(PassportConst.KEY_ALL_LOGIN_USERS, "[]");
            JSONArray json = new JSONArray(list);
            for (int i = 0; i < json.length(); i++) {
                output.add(json.getString(i));
            }
        } catch (Exception e) {
            Toast.makeText(sContext, "已登录用户获取异常", Toast.LENGTH_SHORT).show();
        }
        return output;
    }

    /**
     * 上一个登录成功的用户
     * 
     * @return
     */
    protected String lastUser(){
        // Empty when no user is recorded, for example after logout or clearLastUser.
        return sPref.getString(PassportConst.KEY_LAST_USERNAME, "");
    }

    /**
     * 获取某个已经登录成功的用户密码
     * 
     * @param username
     * @return
     */
    protected String getPwd(String username){
        // The raw username is the key, with no prefix.
        return sPwdPref.getString(username, "");
    }

    /**
     * 获取某个用户的token
     * 
     * @param username
     * @return
     */
    protected String getToken(String username){
        return sLoginToken.getString(PassportConst.KEY_LOGIN_TOKEN + username, "");
    }

    /**
     * 添加第三方登录类型的token
     * 
     * @param username
     * @return
     */
    protected boolean addToken(String username, String token){
        // commit writes synchronously and returns whether the write succeeded.
        return sLoginToken.edit().putString(PassportConst.KEY_LOGIN_TOKEN + username, token).commit();
    }
    /**
     * 获取某个token对应的uid
     * 
     * @param token
     * @return
     */
    protected String getUid(String token){
        // Uses the same prefix as the tokens but is keyed by the token value. For example, user
        // "bob" with token "abc" gives the entries prefix+"bob"="abc" and prefix+"abc"=uid.
        return sLoginToken.getString(PassportConst.KEY_LOGIN_TOKEN + token, "");
    }

    /**
     * 添加某个token对应的uid
     * 
     * @param token
     * @param uid
     * @return
     */
    protected boolean addUid(String token, String uid){
        return sLoginToken.edit().putString(PassportConst.KEY_LOGIN_TOKEN + token, uid).commit();
    }
    
    /**
     * 清除某个用户的token
     * 
     * @param username
     * @return
     */
    protected boolean clearToken(String username){
        // Removes only the token entry; the uid entry keyed by that token stays.
        return sLoginToken.edit().remove(PassportConst.KEY_LOGIN_TOKEN + username).commit();
    }
    /**
     * 
     
     * addLoginType 添加登录类型，游客，facebook登录，google登录
     
     * @param loginType
     * @return        
     */
    protected boolean addLoginType(String loginType){
        // A single global entry, not one per user; logout writes an empty string here.
        return sLoginToken.edit().putString("loginType", loginType).commit();
    }
    
    /**
     * 
     
     * getLoginType 获取用户当前登录类型
     
     * @return        
     */
    protected String getLoginType(){
        return sLoginToken.getString("loginType", "");
    }

    /**
     * 保存账号、登录成功后的token/uid及登录类型到本地
     * 
     * @param username
     * @param password
     * @param token
     * @param uid
     * @param loginType
     */
    protected void addUserInfo(String username, String password,String token,String uid,String loginType){
    	
    	// CheckUser sets passwordForToken when it sent the token in place of a missing password.
    	// Clearing the password here keeps that token from being saved as the password. The flag
    	// is reset here, and when that fast login fails or the guest declines, so it applies to
    	// that one save only.
    	if(passwordForToken == true){
    		passwordForToken = false;
    		password = "";
    	}
        // Also marks the account as the last user, so later calls to lastUser, getToken and getUid
        // find it.
        addUser(username, password, true);
        addToken(username, token);
        // The uid is keyed by the new token, so getUid(getToken(username)) resolves it.
        addUid(token, uid);
        addLoginType(loginType);
    }

    /**
     * 添加一个用户名，密码
     * 
     * @param username
     * @param password
     * @return
     */
    protected Boolean addUser(String username, String password, Boolean isNowUser){
    	// Overwrites any saved password, even with an empty string.
    	sPwdPref.edit().putString(username,password).commit();
    	if(isNowUser){
           // Only the current login becomes the last user; the device list from sdkInit passes
           // false.
           sPref.edit().putString(PassportConst.KEY_LAST_USERNAME, username).commit();
    	}
       // Removing the name before addFirst keeps it unique and moves it to the front. For example,
       // [a,b] with b added becomes [b,a]. Only the list save's result is returned.
       LinkedList<String> users = getUsers();
        users.remove(username);
        users.addFirst(username);
        return saveUsers(users);
    }
    
    /**
     * 移除上次登录的对象
     * 
     * @return
     */
    protected Boolean clearLastUser(){
    	 return sPref.edit().remove(PassportConst.KEY_LAST_USERNAME).commit();
    }

    /**
     * 移除已经登录成功的用户
     * 
     * @param username
     * @return
     */
    protected Boolean removeUser(String username){
        /** remove密码 */
    	clearPwd(username);
        /** remove上一个登录成功用户(如果是这个应该要拿下一个人来代替) */
        if (lastUser().equals(username)) {
            // The last username is only cleared, not replaced by another account. The user's token
            // entries are left in place.
            sPref.edit().remove(PassportConst.KEY_LAST_USERNAME).commit();
        }
        LinkedList<String> users = getUsers();
        users.remove(username);
        /** remove这个用户 */
        return saveUsers(users);
    }

    /**
     * 移除用户密码
     * 
     * @param username
     * @return
     */
    protected Boolean clearPwd(String username){
        // Returns the commit result; removing a missing key is not an error.
        return sPwdPref.edit().remove(username).commit();// 清空用户密码
    }

    /**
     * 保存用户列表
     * 
     * @param output
     * @return
     */
    protected Boolean saveUsers(LinkedList<String> output){
        try {
            // Builds the JSON array from the list. Any exception returns false instead of being
            // thrown, and otherwise the commit result is returned.
            JSONArray array = new JSONArray(output);
            String list = array.toString();
            return sPref.edit().putString(PassportConst.KEY_ALL_LOGIN_USERS, list).commit();
        } catch (Exception e) {
            return false;
        }
    }
}
