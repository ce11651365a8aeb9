/*
 * Connects a game to account login, Google billing, Adjust tracking, a share dialog and activity
 * lifecycle forwarding through one singleton, which reports every outcome to the game's NBResult
 * listener as a numeric code (100/101 init, 200/201 login, 300/301 pay, 400 logout, 420/421 share,
 * 500 exit). init must run first, because it stores the activity and the listener in static
 * fields. It then chains NB.initBefore, Passport.sdkInit and NB.initAfter, and sets up Google
 * sign-in, billing and Facebook along the way. Code 200 from the Passport.sdkInit listener is
 * turned into the game's login result by loginFinish. A Google payment runs pay, an inventory
 * query, the purchase flow, consume and then payOver to the server. Order records are saved in
 * SharedPreferences at two points, so googlePayInit and checkOrder can finish an interrupted
 * purchase at the next start.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.BELSANOInterface;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import ui.anew.com.myfloatview.HuChiFloatView;
import ui.anew.com.myfloatview.HuChiFloatingManager;

public class BELSANO implements BELSANOInterface {

    private static final String TAG = "BELSANO";
    /**
     * Handler() binds to the Looper of the thread that builds the singleton, so getInstance must
     * first be called on a thread that has one (normally the main thread); onResume posts its
     * delayed popup update here.
     */
    private Handler mHandler = new Handler();
    /**
     * Set only by registerListener; every toast, dialog, preference read, UI-thread post and
     * billing call goes through it, so init or registerListener must run before any other method
     * or these calls throw NullPointerException.
     */
    private static Activity sContext;

    static boolean isShowLog = true;
    /**
     * Writes at error level only while isShowLog is true; an empty tag is replaced by "NB", and a
     * null tag throws on equals.
     */
    public static void mLog(String tag,String message){

        if(isShowLog){
            if (tag.equals("")) tag = "NB";
            Log.e(tag, message);
        }

    }

    private static BELSANO sInstance = null;

    private BELSANO() {
    }

    /**
     * Lazily creates the single instance; because the method itself is synchronized, at most one
     * BELSANO is ever constructed.
     */
    public static synchronized BELSANO getInstance() {
        if (sInstance == null) {
            synchronized (BELSANO.class) {
                if (sInstance == null) {
                    sInstance = new BELSANO();
                }
            }
        }
        return sInstance;
    }

    /**
     * Maps a platform key (weixin, pyq, weibo, qq, qzone) to its share URL; share reads only the
     * keys to decide which dialog rows to show. Being static, entries persist for the process and
     * a repeated setter call overwrites the earlier URL.
     */
    private static Map<String, String> sShareConfigs = new HashMap<String, String>();
    /**
     * The game's listener; nearly every result in this class is delivered here, so it must be set
     * before any callback fires.
     */
    private static NBResult sGameNBResult;

    /**
     * Casts the context to Activity, so passing an application or service context throws
     * ClassCastException here.
     */
    @Override
    public void registerListener(Context context, NBResult listener) {
        sContext = (Activity) context;
        sGameNBResult = listener;
    }

    /**
     * On a repeat call, the already-initialised branch answers the listener passed now with 100
     * and the current pfid, but does not re-register it, so sGameNBResult and sContext keep the
     * values from the first init.
     */
    @Override
    public void init(Context context, NBResult listener) {
        NBUtils.log(TAG, "初始化");
        if (NB.getInstance().isInited()) {
            NBUtils.log(TAG, "!!!重复初始化!!!");
            Map<String, String> initResult = new HashMap<String, String>();
            initResult.put("pfid", NB.getInstance().getPFid());
            listener.onResult(100,
                    initResult);
            return;
        }

        // Registration has to precede initBefore because every later callback in the chain reports
        // through sGameNBResult and uses sContext.
        registerListener(context, listener);

        NB.getInstance().initBefore(sContext, new NBResult() {

            @Override
            public void onResult(int code, Map<String, String> info) {
                // Only 102 lets the chain continue; any other code is sent to the game as 101,
                // passing the info map through unchanged.
                if (code != 102) {
                    sGameNBResult.onResult(101, info);
                } else {
                    //谷歌登录和支付初始化
                    initPFSDK();
                }
            }
        });
    }

    /**
     * The one listener given to Passport.sdkInit serves two phases: 100 finishes initialisation,
     * and 200 later delivers a third-party login. 101, 300 and 301 are forwarded as they are, and
     * other codes are dropped.
     */
    private void initPFSDK() {
        Passport.getInstance().sdkInit(sContext, new NBResult() {

            @Override
            public void onResult(int code, Map<String, String> info) {
                switch (code) {
                    case 100:
                        //谷歌初始化和支付初始化
                        GoogleLoginInit();
                        googlePayInit();
                        FacebookLoginInit();
                        initFinish();
                        break;

                    case 200:
                        // Renames uid to openid and keeps token, the keys loginFinish passes to
                        // NB.loginAfter; for example {uid: "u1", token: "t1"} becomes {openid:
                        // "u1", token: "t1"}.
                        Map<String, String> loginParams = new HashMap<String, String>();
                        loginParams.put("openid", info.get("uid"));
                        loginParams.put("token", info.get("token"));
                        loginFinish(loginParams);
                        break;

                    case 101:
                        sGameNBResult.onResult(101, info);
                        break;

                    case 300:
                        sGameNBResult.onResult(300, info);
                        break;

                    case 301:
                        sGameNBResult.onResult(301, info);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends the game 100 with the pfid when initAfter reports 100, and 101 with DEFAULT_RESULT for
     * any other code.
     */
    private void initFinish() {
        NB.getInstance().initAfter(new NBResult() {

            @Override
            public void onResult(int code, Map<String, String> arg1) {
                if (code != 100) {
                    sGameNBResult.onResult(101,
                            NBResult.DEFAULT_RESULT);
                } else {
                    Map<String, String> initResult = new HashMap<String, String>();
                    initResult.put("pfid", NB.getInstance().getPFid());
                    sGameNBResult.onResult(
                            100,
                            initResult);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void login() {
        NBUtils.log(TAG, "登录");
        // When already logged in, the cached uid and token are returned at once as 200, with the
        // same pfUid/pfToken keys loginFinish uses, and no login UI is shown.
        if (NB.getInstance().isLogined()) {
            Map<String, String> loginResult = new HashMap<String, String>();
            loginResult.put("pfUid", NB.getInstance().getPFUid());
			loginResult.put("pfToken", NB.getInstance().getNBToken());
			sGameNBResult.onResult(200, loginResult);
            return;
        }

        NB.getInstance().loginBefore(new NBResult() {

            @Override
            public void onResult(int code, Map<String, String> arg1) {
                // Only 202 continues to loginPF; any other code becomes a 201 login failure.
                if (code != 202) {
                    sGameNBResult.onResult(
                            201,NBResult.DEFAULT_RESULT);
                } else {
                    loginPF();
                }
            }
        });
    }

    /**
     * Nothing returns here; the outcome comes back as code 200 on the Passport.sdkInit listener,
     * which calls loginFinish.
     */
    private void loginPF() {
        Passport.getInstance().loginThird();
    }

    /**
     * Translates the uid/token keys from loginAfter into the pfUid/pfToken keys the game receives;
     * any code other than 200 becomes a 201 login failure.
     */
    private void loginFinish(Map<String, String> loginParams) {
        NB.getInstance().loginAfter(loginParams, new NBResult() {

            @Override
            public void onResult(int code, Map<String, String> loginFinishResult) {
                if (code != 200) {
                    sGameNBResult.onResult(201, NBResult.DEFAULT_RESULT);
                } else {
                    Map<String, String> loginResult = new HashMap<String, String>();
                    loginResult.put("pfUid", loginFinishResult.get("uid"));
					loginResult.put("pfToken",
							loginFinishResult.get("token"));
					sGameNBResult.onResult(200, loginResult);
				}
			}
		});
	}

	@Override
	public void submitServerAndRole(
			NBServerRoleSubmitTypes type,
			Map<String, String> roleInfo) {
		// roleInfo must not be null, since its toString is called to build this log line.
		NBUtils.log(TAG, "submitServerAndRole:" + type + ","
				+ roleInfo.toString());
		NB.getInstance().submitServerAndRole(
				type, roleInfo);

		String serverId = NB.getInstance().getServerId();
		String serverName = NB.getInstance().getServerName();
		String roleId = NB.getInstance().getRoleId();
		String roleName = NB.getInstance().getRoleName();
		String roleLevel = NB.getInstance().getRoleLevel();
		String roleCreateTime = NB.getInstance().getRoleCreateTime();

        switch (type) {
		default:
			break;
		}
	}

	/**
	 * Three guards each show a toast and return without any callback to the game: not logged in, a
	 * payment already in progress, and a guest login type. Only after all three pass is NB.pay
	 * called, and its result codes drive the rest.
	 */
	@Override
	public void pay(final NBPayInfo payInfo) {
		NBUtils.log(TAG, "支付:" + payInfo.toString());

		if (!NB.getInstance().isLogined()) {
			Toast.makeText(sContext, sContext.getResources().getString(R.string.belsano_1),Toast.LENGTH_SHORT).show();
			NBUtils.log(TAG, "!!!支付:请先登录帐号!!!");
			return;
		}

		if (NB.getInstance().isPaying()) {
			Toast.makeText(sContext, sContext.getResources().getString(R.string.belsano_2),Toast.LENGTH_SHORT).show();
			NBUtils.log(TAG, "!!!支付:支付正在进行!!!");
			return;
		}

        if (Passport.getInstance().getLoginType().equals("guest")) {
            mLog("", "不支持游客支付");

            Toast.makeText(sContext, sContext.getResources().getString(R.string.belsano_3),Toast.LENGTH_SHORT).show();
            return;
        }

		NB.getInstance().pay(payInfo, new NBResult() {

			@Override
			public void onResult(int code, Map<String, String> payResult) {

				// Each callback writes the current cpOrderId into the shared gamePayResult map and
				// copies sdkOrderId into payInfo. That order id later becomes the purchase's
				// developer payload and the key of the saved order records.
				String  sdkOrderId = payResult.get("sdkOrderId");
				gamePayResult.put("cpOrderId",payInfo.getCpOrderId());
				payInfo.setOrderId(sdkOrderId);

				switch (code) {
                    // The pending order is saved to the SKU preferences before billing opens, so
                    // googlePayInit can pick it up after a restart. The inventory is queried first
                    // with isInitCheckInventory false: an unconsumed purchase of the same sku is
                    // consumed and delivered, and only otherwise is the purchase screen opened.
                    case 302: {// 谷歌支付官方 开始支付

                        mLog("", "开始调用谷歌支付sdkOrderId："+sdkOrderId);
                        setInventory(payInfo.getOrderId(), payInfo.getCpOrderId(), payInfo.getGoodsId(), payInfo.getGoodsName());

                        GooglePayQueryInventory(payInfo,false);
                    }
                    break;
                    // Shows a toast and reports 301 to the game.
                    case 303: {

                        Toast.makeText(sContext, sContext.getResources().getString(R.string.belsano_4), Toast.LENGTH_SHORT).show();
                        sGameNBResult.onResult(301, gamePayResult);
                    }
                    break;
					// Reports success directly as 300 with the shared result map, without going
					// through Google billing.
					case 304: {// 支付成功

                            NBUtils.log(TAG,"支付成功:" + gamePayResult.get("cpOrderId"));
                            sGameNBResult.onResult(300, gamePayResult);
					}
					break;
                    // 305, 306 and any unlisted code are all reported as a 301 failure.
                    case 305: {

                        sGameNBResult.onResult(301, gamePayResult);
                    }
                    break;
                    case 306: {

                        sGameNBResult.onResult(301, gamePayResult);
                    }
                    break;


                    default:
                        sGameNBResult.onResult(301, gamePayResult);
				    break;
				}
			}
		});
	}
    /**
     * Reused across payments and holding only the cpOrderId of the latest pay callback. payOver's
     * normal-payment success and every failure report send this map.
     */
    private final Map<String,String>  gamePayResult = new HashMap<String,String>();
	@Override
	public void logout() {
		NBUtils.log(TAG, "注销帐号");
		// The uid and token are read before NB and Passport are logged out, so the 400 result
		// carries the values from before the logout. The floating view is removed afterwards.
		Map<String, String> logoutResult = new HashMap<String, String>();
		logoutResult.put("pfUid", NB.getInstance().getPFUid());
		logoutResult.put("pfToken", NB.getInstance().getNBToken());

		NB.getInstance().logout();
        Passport.getInstance().logout();
        sGameNBResult.onResult(400, logoutResult);

        //悬浮框
        HuChiFloatingManager.getInstance().remove();
    }

	@Override
	public void switchAccount() {
		NBUtils.log(TAG, "切换帐号");
		logout();
		login();
	}

	@Override
	public boolean isExitGame() {
		return false;
	}

	/**
	 * Forwards the exit and then always reports 500 with DEFAULT_RESULT.
	 */
	@Override
	public void exit() {
		NBUtils.log(TAG, "退出游戏");
        NB.getInstance().exit();
        sGameNBResult.onResult(500,
				NBResult.DEFAULT_RESULT);
    }

    /**
     * An empty URL is ignored, leaving the weixin row hidden in the share dialog; a null URL
     * throws on isEmpty. The other four setters follow the same rule for their own keys.
     */
    public void setWeixinShare(String url) {
		if (!url.isEmpty()) {
			sShareConfigs.put("weixin", url);
		}
	}

	public void setPyqShare(String url) {
		if (!url.isEmpty()) {
			sShareConfigs.put("pyq", url);
		}
	}

	public void setWeiboShare(String url) {
		if (!url.isEmpty()) {
			sShareConfigs.put("weibo", url);
		}
	}

	public void setQQShare(String url) {
		if (!url.isEmpty()) {
			sShareConfigs.put("qq", url);
		}
	}

	public void setQzoneShare(String url) {
		if (!url.isEmpty()) {
			sShareConfigs.put("qzone", url);
		}
	}
	/**
	 * Share image kept between share calls; once it is set, later shares with an empty imgPath do
	 * not fetch imgUrl again.
	 */
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmapWB(Bitmap bitmap) {
		this.bitmap=bitmap;
	}
	/**
	 * Stores whatever NBUtils.returnBitMap yields for imgUrl, replacing any previous bitmap.
	 */
	public void shareInit(String imgUrl) {
		Bitmap bitmap = NBUtils.returnBitMap(imgUrl);
		setBitmapWB(bitmap);
	}
	/**
	 * Builds a bottom-sheet dialog. Each platform key in sShareConfigs makes its row visible and
	 * wires that row's click to call the matching share method, dismiss the dialog and report 420
	 * with the platform name. Cancel reports 421.
	 */
	public void share(final int shareType, final String imgPath,
			final String imgUrl, final String title, final String summary,
			final String targetUrl) {

		// The remote image is used only when there is no local path and nothing has been cached
		// yet.
		if (imgPath.equals("")&&getBitmap()==null) {
			shareInit(imgUrl);
		}
		final Dialog dialog = new Dialog(sContext, R.style.dialog_trans);

		View view = LayoutInflater.from(sContext).inflate(
				R.layout.share_dialog, null);

		Iterator<Map.Entry<String, String>> ite = sShareConfigs.entrySet()
				.iterator();

		Map.Entry<String, String> entry;

		// HashMap iteration order is unspecified, but each key maps to a fixed row in the layout,
		// so on-screen order comes from the layout rather than from insertion order; keys matching
		// no branch are ignored.
		while (ite.hasNext()) {
			entry = ite.next();
			String plat = entry.getKey();

			if (plat.equals("weixin")) {
				LinearLayout item = (LinearLayout) view
						.findViewById(R.id.layout_weixin);
				item.setVisibility(View.VISIBLE);
				// The click listener goes on the row's first child rather than the LinearLayout
				// itself, so the layout must keep the tappable view at index 0.
				item.getChildAt(0).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareWeixinOrPyq(shareType, 0,imgPath, imgUrl, targetUrl, title, summary);
						dialog.dismiss();

						Map<String, String> shareResult = new HashMap<String, String>();
						shareResult.put("plat", "weixin");
						sGameNBResult.onResult(420,
								shareResult);
					}
				});
			} else if (plat.equals("pyq")) {
				LinearLayout item = (LinearLayout) view
						.findViewById(R.id.layout_pyq);
				item.setVisibility(View.VISIBLE);
				item.getChildAt(0).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						shareWeixinOrPyq(shareType, 1, imgPath, imgUrl, targetUrl, title, summary);
						dialog.dismiss();

						Map<String, String> shareResult = new HashMap<String, String>();
						shareResult.put("plat", "pyq");
						sGameNBResult.onResult(420,
								shareResult);
					}
				});
			} else if (plat.equals("weibo")) {
				LinearLayout item = (LinearLayout) view
						.findViewById(R.id.layout_weibo);
				item.setVisibility(View.VISIBLE);
				item.getChildAt(0).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareWeibo(shareType, imgPath, imgUrl, title, summary, targetUrl);
						dialog.dismiss();

						Map<String, String> shareResult = new HashMap<String, String>();
						shareResult.put("plat", "weibo");
						sGameNBResult.onResult(420,
								shareResult);
					}
				});
			} else if (plat.equals("qq")) {
				LinearLayout item = (LinearLayout) view
						.findViewById(R.id.layout_qq);
				item.setVisibility(View.VISIBLE);
				item.getChildAt(0).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareQQ(shareType, imgPath, imgUrl, title, summary, targetUrl);
						dialog.dismiss();

						Map<String, String> shareResult = new HashMap<String, String>();
						shareResult.put("plat", "qq");
						sGameNBResult.onResult(420,
								shareResult);
					}
				});
			} else if (plat.equals("qzone")) {
				LinearLayout item = (LinearLayout) view
						.findViewById(R.id.layout_qzone);
				item.setVisibility(View.VISIBLE);
				item.getChildAt(0).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareQzone(shareType, imgPath, imgUrl, title, summary, targetUrl);
						dialog.dismiss();


						Map<String, String> shareResult = new HashMap<String, String>();
						shareResult.put("plat", "qzone");
						sGameNBResult.onResult(420,
								shareResult);
					}
				});
			}

		}

		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						sGameNBResult.onResult(421,
								NBResult.DEFAULT_RESULT);
					}
				});

		// The window attributes are changed after show: zero decor padding, full width and bottom
		// gravity make the dialog span the screen along its bottom edge.
		dialog.setContentView(view);
		dialog.show();

		Window window = dialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
	}

    public void shareWeixinOrPyq(int shareType, int scene, String imgPath,
                                 String imgUrl, String targetUrl, String title,
                                 String summary) {
    }

    public void shareWeibo(int shareType, String imgPath, String imgUrl,
                           String title, String summary, String targetUrl) {

    }

    public void shareQQ(int shareType, String imgPath, String imgUrl,
                        String title, String summary, String targetUrl) {

    }

    public void shareQzone(int shareType, String imgPath,
                           String imgUrl, String title, String summary, String targetUrl) {
    }


    @Override
    public void bindPhone() {
        if (NB.getInstance().isLogined()) { //判断是否已经登录
            sContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new NBBindPhone(sContext).start(NB.getInstance().getPFUid(), NB.getInstance().getNBToken(), sGameNBResult);
                }
            });
        }
    }

    /**
     * Forwards the request together with the game listener, so any result reaches the game
     * directly rather than through this class.
     */
    public void getAuthCode(String phone, String type) {
        NB.getInstance().getAuthCode(phone, type, sGameNBResult);
    }

    public void bindMobile(String phone, String authcode, String pwd) {
        NB.getInstance().bindMobile(phone, authcode, pwd, sGameNBResult);
    }

    public void bindMobileCheck(String phone, String authcode) {
        NB.getInstance().bindMobileCheck(phone, authcode, sGameNBResult);
    }

    /**
     * Posted to the UI thread because it shows Passport's settings UI.
     */
    public void showSetMenu() {
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Passport.getInstance().showPassportLoginThirdSet();
            }
        });
    }

	@Override
	public void onStart() {
		// Attaches the floating view in onStart; onStop detaches it and logout and onDestory
		// remove it, so the view is tied to the visible activity.
		NB.getInstance().onStart();
        //悬浮框
        HuChiFloatingManager.getInstance().attach(sContext);
    }

	@Override
	public void onRestart() {
		NB.getInstance().onRestart();
	}

	@Override
	public void onPause() {
		NB.getInstance().onPause();
        Adjust.onPause();

        // While paused, the popup's animation style is cleared; onResume restores
        // AnimationLeftFade 200 ms after resuming.
        if (leftPopupWindows != null) {
            leftPopupWindows.setAnimationStyle(0);
            leftPopupWindows.update();
        }

    }

	@Override
	public void onResume() {
		NB.getInstance().onResume();
        Adjust.onResume();

			if (leftPopupWindows != null) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						leftPopupWindows.setAnimationStyle(R.style.AnimationLeftFade);
						leftPopupWindows.update();
					};
				},200);
			}

    }

	@Override
	public void onStop() {
		NB.getInstance().onStop();
        //悬浮框
        HuChiFloatingManager.getInstance().detach(sContext);
    }

	@Override
	public void onDestory() {
        mLog("", "谷歌支付相关 Destroying helper.");
        // The helper is disposed and set to null before NB is destroyed. Every billing callback
        // checks mHelper for null first, so results that arrive after this point are dropped.
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }

        NB.getInstance().onDestory();

        //悬浮框
        HuChiFloatingManager.getInstance().remove();
    }

	@Override
	public void finish() {
		NB.getInstance().finish();
	}



	private void parseIntent(){
    }


	@Override
	public void onNewIntent(Intent intent) {
		NB.getInstance().onNewIntent(intent);
		// Replacing the activity's intent makes later getIntent calls return the new one instead
		// of the intent that first launched the activity.
		sContext.setIntent(intent);

        parseIntent();
    }

	@Override
	public void onAttachedToWindow() {
		NB.getInstance().onAttachedToWindow();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every activity result is forwarded to the Facebook callback manager (once Facebook init
        // has made it) and to NB first. The switch then handles only the Google sign-in and
        // billing request codes.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        NB.getInstance().onActivityResult(requestCode, resultCode, data);
		// With no default branch, request codes other than RC_SIGN_IN and GOOGLE_PAY_REQUEST_CODE
		// are handled only by the forwarding above.
		switch (requestCode) {
            case RC_SIGN_IN: {//谷歌登录返回
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
                mLog("", "谷歌登录：onActivityResult.task：" + task + "\ndata:"
                        + data);
            }
            break;
            case GOOGLE_PAY_REQUEST_CODE: {//谷歌支付返回
                // Pass on the activity result to the helper for handling
                if (mHelper == null) return;

                // handleActivityResult delivers the purchase outcome to the listener given in
                // GoogleLaunchPurchaseFlow; it returns false when the result is not its own.
                if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    mLog("", "onActivityResult handled by IABUtil.");
                }
            }
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		NB.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		NB.getInstance().onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		NB.getInstance().onSaveInstanceState(outState);
	}



	/**
	 * Obtained lazily in startMM; onPause and onResume adjust its animation only once it exists.
	 */
	private LeftPopupWindows leftPopupWindows;

	/**
	 * The first call only obtains the popup (from NB, else a new one) and shows nothing; each
	 * later call shows it at the left edge of the decor view.
	 */
	public void startMM() {
		if (leftPopupWindows == null) {
			leftPopupWindows = NB.getInstance().getLeftPopupWindows();
			if (leftPopupWindows == null) {
				leftPopupWindows = new LeftPopupWindows(sContext, null);
			}
		} else {
			leftPopupWindows.showAtLocation(sContext.getWindow().getDecorView(), Gravity.LEFT, 0, 0);
		}

	}
	private void visibleReg(){
		HuChiFloatView.ImageViewVisible();
	}
	private void GoneReg(){
        HuChiFloatView.ImageViewGone();
	}


	public String getPopUrl() {
		return NB.getInstance().getPopUrl();
	}



    private void initKefu(Context context) {
    }

    private void addUnreadCountChangeListener(boolean add) {
    }

	protected void QiYuonClick() {

	}
////////////////////////adjust//////////////////////////////
    /**
     * 一般事件跟踪 Adjust  先用|来分割事件
     * @param event
     */

    public void  AdjustEvent(String event) {
        // The event string is split on "|", escaped because split takes a regex. With exactly
        // three parts, the first is the token and the second the revenue in KRW, and the third is
        // not used: "ab12|5000|x" tracks token ab12 with 5000 KRW. Any other count, such as
        // "ab12|5000", sends the whole string as the token. A bad number throws
        // NumberFormatException, which is logged, and nothing is tracked.
        try {
        mLog("","Adjust 事件跟踪 event："+event);

        String [] eventParams;
        eventParams = event.split("\\|");

        AdjustEvent ae = null;

        int paramsNum = eventParams.length;
        if (3 == paramsNum) {
            ae = new AdjustEvent(eventParams[0]);
            ae.setRevenue(Double.parseDouble(eventParams[1]), "KRW");
            mLog("", "Adjust 事件跟踪 paramsNum == 3 ,ae："+ae+";eventParams[0] :"+eventParams[0]+";eventParams[1]:"+eventParams[1]);

        }else {
            ae = new AdjustEvent(event);
            mLog("", "Adjust 事件跟踪 paramsNum != 3 ,ae："+ae );
        }


        Adjust.trackEvent(ae);
            }catch (Exception e){
            mLog("","Adjust 事件跟踪发生错误 event："+event);
        }
    }

    /**
     * 支付事件跟踪
     * @param amount                    // 金额
     * @param currency                  // 货币单位
     * @param paymentEventToken         // 支付事件Token
     * @param orderId                   // 订单ID
     */
    public void AdjustRevenueEvent(double amount, String currency, String paymentEventToken, String orderId) {
        // An empty orderId is simply not attached; a null orderId throws on equals, which the
        // catch logs before trackEvent runs, so the event is not sent.
        try {
        AdjustEvent ae = new AdjustEvent(paymentEventToken);
        ae.setRevenue(amount, currency);
        if (!(orderId.equals(""))) {
            ae.setOrderId(orderId);
        }
        Adjust.trackEvent(ae);
        mLog("","Adjust 支付事件跟踪 event："+paymentEventToken);
            }catch (Exception e){
            mLog("","Adjust 支付事件跟踪发生错误 event："+paymentEventToken);

        }
    }
    /**
     * 合作伙伴参数记录事件跟踪
     * @param eventToken                //  事件Token
     * @param key                       // 参数key
     * @param value                     // 参数value
     */
    public void AdjustTrackEvent(String eventToken, String key, String value) {
        try {
        // Attaches exactly one partner parameter; any exception is logged and the event is
        // skipped.
        AdjustEvent ae = new AdjustEvent(eventToken);
        ae.addPartnerParameter(key, value);
        Adjust.trackEvent(ae);
        mLog("","Adjust 合作伙伴参数记录事件跟踪 event："+eventToken);
            }catch (Exception e){
            mLog("","Adjust 合作伙伴参数记录事件跟踪发生错误 event："+eventToken);
        }
    }

    ///////////////////////adjust////////////////////////////
    //////////////////////////google 登录////////////////////////////////


    final private int RC_SIGN_IN = 996;
    /**
     * Request codes for startActivityForResult. RC_SIGN_IN is used by GoogleLogin and
     * GOOGLE_PAY_REQUEST_CODE by launchPurchaseFlow, and both are matched in onActivityResult.
     */
    final private int GOOGLE_PAY_REQUEST_CODE = 999;


    // google+ sdk 客户端
    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * Created by googlePayInit only when the public key is non-empty, and set back to null by
     * onDestory.
     */
    private IabHelper mHelper;
    /**
     * Becomes true only after billing setup succeeds. The inventory query and the purchase flow
     * return early while it is false, so a 302 payment received before setup has finished opens
     * nothing and reports nothing.
     */
    private boolean is_google_pay_ok = false;

    /**
     * Requests email and an ID token for the configured web client id. That ID token is the token
     * later passed to ThirdLoginSuccess. On failure only a log line is written and
     * mGoogleSignInClient stays null.
     */
    private void GoogleLoginInit() {


        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                try {
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestIdToken(ConstSDK.GOOGLE_LOGIN_WEB_CLIENT_ID)
                            .build();
                    mGoogleSignInClient = GoogleSignIn.getClient(sContext, gso);
                    mLog("", "谷歌登录时的初始化结束GOOGLE_LOGIN_WEB_CLIENT_ID : \n" + ConstSDK.GOOGLE_LOGIN_WEB_CLIENT_ID);
                } catch (Exception e) {
                    mLog("", "谷歌登录时的初始化操作出问题了");

                }
            }
        });

    }


    //  渠道游戏主动谷歌登录
    private boolean isLink;
    /**
     * Set by both GoogleLogin and facebookLogin and read only when a sign-in result arrives, so
     * the flags from the most recent call apply to whichever provider answers.
     */
    private boolean isForceLink;

    /**
     * This requires GoogleLoginInit to have created mGoogleSignInClient. The result returns through
     * onActivityResult with RC_SIGN_IN.
     */
    public void GoogleLogin(boolean link, boolean forceLink) {
        isLink = link;
        isForceLink = forceLink;
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                mLog("", "谷歌登录调出界面 signInIntent:" + signInIntent);
                sContext.startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
    }

    /**
     * getResult throws ApiException for a failed sign-in. On success, the account id and ID token
     * go to ThirdLoginSuccess with "google". On any failure, including 12501 for a user cancel,
     * the game gets 201 first and the switch below only logs the status.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully
            String openId = account.getId();
            String token = account.getIdToken();
            mLog("", "谷歌登录成功:\n openid:" + openId);

            Passport.getInstance().ThirdLoginSuccess(openId, token, "google", isLink, isForceLink);

        } catch (ApiException e) {
            int code = e.getStatusCode();
            mLog("", "谷歌登录异常:" + code);

            sGameNBResult.onResult(201,NBResult.DEFAULT_RESULT);

            switch (code) {

                case -1:
                    mLog("", "谷歌登录异常:操作成功，但使用了设备的缓存。如果是写入，则在设备在线时写入数据; 错误将写入日志。如果这是读取，则从设备高速缓存读取数据并且可能是陈旧的。");
                    break;
                case 2:
                    mLog("", "谷歌登录异常:这个常数已被弃用。已安装的Google Play服务版本已过期。调用活动应传递此错误代码以 getErrorDialog(Activity, int, int)获取本地化错误对话框，该对话框将在显示时解决错误。");

                    break;
                case 3:
                    mLog("", "谷歌登录异常:这个常数已被弃用。已在此设备上停用已安装的Google Play服务版本。调用活动应传递此错误代码以 getErrorDialog(Activity, int, int)获取本地化错误对话框，该对话框将在显示时解决错误");
                    break;
                case 4:
                    mLog("", "谷歌登录异常:客户端尝试连接到该服务但用户未登录。客户端可以选择继续而不使用API\u200b\u200b。或者，如果hasResolution() 返回true，则客户端可以调用 startResolutionForResult(Activity, int)以提示用户登录。登录活动返回后，RESULT_OK 进一步尝试应该成功。");
                    break;
                case 5:
                    mLog("", "谷歌登录异常:客户端尝试使用指定的无效帐户名连接到该服务");
                    break;
				case 6:
                    mLog("", "谷歌登录异常:完成操作需要某种形式的解决方案。将开始提供解决方案 startResolutionForResult(Activity, int)。如果返回的结果是 RESULT_OK，那么进一步的尝试应该完成或继续下一个需要解决的问题");
                    break;
                case 7:
                    mLog("", "谷歌登录异常:发生网络错误。重试应解决问题");
                    break;
                case 8:
                    mLog("", "谷歌登录异常:发生了内部错误。重试应解决问题");
                    break;
                case 10:
                    mLog("", "谷歌登录异常:应用程序配置错误。此错误无法恢复，将被视为致命错误。开发人员应在此之后查看日志以确定更多可操作的信息");
                    break;
                case 13:
                    mLog("", "谷歌登录异常:操作失败，没有更详细的信息");
                    break;
                case 14:
                    mLog("", "谷歌登录异常:阻塞呼叫在等待时被中断，并且没有运行完成");
                    break;
                case 15:
                    mLog("", "谷歌登录异常:在等待结果时超时");
                    break;
                case 16:

                    mLog("", "谷歌登录异常:结果因客户端断开连接而被取消cancel()");
                    break;
                case 17:
                    mLog("", "谷歌登录异常:客户端尝试从无法连接的API调用方法。可能的原因包括：\n以前API无法连接可解析的错误，但用户拒绝了解决方案。\n该设备不支持GmsCore。\n特定API无法在此设备上连接。");
                    break;
                case 12500:
                    mLog("", "谷歌登录异常:不像 SIGN_IN_REQUIRED。当看到这个错误代码时，用户无法从登录失败中恢复。切换到另一个帐户可能有帮助，也可能没用。检查adb日志以查看详细信息（如果有）");
                    break;
                case 12501:
                    mLog("", "谷歌登录异常:登录已被用户取消。即用户取消了一些登录决议，例如取消帐户或OAuth同意。");
                    break;
                case 12502:
                    mLog("", "谷歌登录异常:登录过程当前正在进行中，当前登录过程无法继续。例如，用户多次单击SignInButton并启动了多个登录意图");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * revokeAccess starts only in the completion listener of signOut, so access is revoked after
     * sign-out finishes; both listeners are bound to the activity. Only exceptions thrown while
     * starting, such as a null client, are caught.
     */
    public void GoogleLogout() {

        try {
            mGoogleSignInClient.signOut().addOnCompleteListener(sContext, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    mGoogleSignInClient.revokeAccess().addOnCompleteListener(sContext, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            mLog("", "谷歌注销账号完成");
                        }
                    });
                }
            });

        } catch (Exception e) {
            mLog("", "谷歌注销账号时发生错误");

        }

    }
    //////////////////////////////
    // title: google+ 支付相关
    private void googlePayInit() {



        // An empty key leaves billing disabled for the session; spaces are stripped from the key
        // before it is used.
        if (ConstSDK.GOOGLE_PAY_BASE64_KEY.equals("")) {
            mLog("", "google 谷歌支付初始化：GOOGLE_PAY_BASE64_KEY 参数为空 ");
            is_google_pay_ok = false;
            return;
        }
        mHelper = new IabHelper(sContext, ConstSDK.GOOGLE_PAY_BASE64_KEY.replaceAll(" ", ""));
        mHelper.enableDebugLogging(ConstSDK.GOOGLE_PAY_LOG_OPEN, "NB_GOOGLE");

        mLog("", "google 谷歌支付初始化 开始设置  startSetup");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            public void onIabSetupFinished(IabResult result) {
                mLog("", "google 设置结束 startSetup");
                if (!result.isSuccess()) {
                    mLog("", "google 谷歌支付初始化 设置失败 ：" + result);
                    return;
                } else {
                    // Setup is asynchronous, so the helper may have been disposed by onDestory
                    // before this callback runs.
                    if (mHelper == null)
                        return;
                    mLog("", "google 谷歌支付初始化设置ok  ：" + result);
                    is_google_pay_ok = true;

                    // 监测一下,本次支付有没有掉单
                    checkOrder(true);

                    try {
                        if (!getInventory().get(0).equals("")) {
                            NBPayInfo pay = new NBPayInfo();
                            pay.setOrderId(getInventory().get(0));
                            pay.setCpOrderId(getInventory().get(1));
                            pay.setGoodsId(getInventory().get(2));
                            pay.setGoodsName(getInventory().get(3));

                            mLog("", "google 谷歌支付初始化时检查库存 payInfo ：" + pay.toString());
							GooglePayQueryInventory(pay,true);
                        }
                    } catch (Exception e) {
                    }


                }
            }
        });

    }

    /**
     * Preference key for the set of sdk order ids that were consumed but not yet confirmed by the
     * server; payOver removes an id on success.
     */
    private final String SP_KEY = "mOrderId";

    // 检查是否掉订单
    protected void checkOrder(boolean isInit) {

        // 读取sp中的订单
        mLog("", "调用接口：检查是否掉单");
        HashSet<String> orderIds = new HashSet<String>();
        Set<String> savedOrderIds = SharedPreferUtil.getSharedValue(sContext, SP_KEY,orderIds);

        // With no saved orders, the replenishment flag is cleared and the goods name emptied.
        if (savedOrderIds.isEmpty()) {

            ReplenishmentPayInfo.getInstance().setReplenishment(false);
            ReplenishmentPayInfo.getInstance().setGoodsName("");

            mLog("", "调用接口：检查是否掉单，获得结果，===========  无掉单");
        } else {
            for (String orderId : savedOrderIds) {
                // 取出补单时能用到的参数
                String cpOrderId = SharedPreferUtil.getSharedValue(sContext, orderId, "");
                String googleSignature = SharedPreferUtil.getSharedValue(sContext, cpOrderId, "");
                String googleJson = SharedPreferUtil.getSharedValue(sContext, googleSignature, "");
                String goodsName = SharedPreferUtil.getSharedValue(sContext, googleJson, "");


                NBPayInfo payTemp = new NBPayInfo();
                payTemp.setOrderId(orderId);
                payTemp.setCpOrderId(cpOrderId);
                payTemp.setGoogleSignature(googleSignature);
                payTemp.setGoogleJson(googleJson);

                mLog("", "调用接口：检查是否掉单，========== 有掉单,获得本地支付参数 :\n"
                        + " sdkOrderId： " + orderId
                        + "\n CpOrderId:" + cpOrderId
                        + "\n googleSignature：" + googleSignature
                        + "\n googleJson：" + googleJson
                        + "\n GoodsName：" + goodsName);

                // 判断是否显示补单header
                ReplenishmentPayInfo.getInstance().setReplenishment(true);
                ReplenishmentPayInfo.getInstance().setGoodsName("- " + goodsName);

                if (isInit) {
                    // 不展示支付窗口
                    payOver(null, payTemp, false);
                }

            }
        }

    }

    // google 查询库存

    private void GooglePayQueryInventory(final NBPayInfo payInfo, final boolean isInitCheckInventory) {

        // 库存查询
        try {
            mLog("", "查询库存 开始");
            // Returns without notifying the game when billing is not ready.
            if (!is_google_pay_ok) {
                return;
            }

            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {

                    mLog("", "查询库存 结束");
                    if (mHelper == null)
                        return;

                    // A failed query also ends the flow silently, with no result reported to the
                    // game.
                    if (result.isFailure()) {
                        mLog("", "查询库存结果： 没有库存的商品: " + result+",return");
                        return;

                    } else {
                        mLog("", "查询库存结果： 查询库存成功.result" + result);
                    }

                    // Looks up an owned, unconsumed purchase of this sku. If one exists it is
                    // consumed and delivered instead of being bought again; if not, the purchase
                    // screen opens only for a payment started by the game, never during the check
                    // at init.
                    Purchase purchase = inv.getPurchase(payInfo.getGoodsId());

                    if (purchase != null) {
                        mLog("", "有库存，消耗，发货...");
                        GoogleConsumeAsync(payInfo, purchase);
                    } else {
                        mLog("", "无库存，查询库存结束,唤起支付界面,如果 isInitCheckInventory 为false的话："+isInitCheckInventory);
                        // 唤起支付界面
                        if (!isInitCheckInventory)
                            GoogleLaunchPurchaseFlow(payInfo);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
			mLog("","查询库存发生错误。正在进行的另一个异步操作");

        }
    }

    // google 起支付

    private void GoogleLaunchPurchaseFlow(final NBPayInfo payInfo) {
        // Both guards return without any callback to the game.
        if (!is_google_pay_ok) {
			mLog("","is_google_pay_ok为否，不具备谷歌支付能力  return");

            return;
        }

        if (mHelper == null) {

			mLog("","mHelper 为空，不具备谷歌支付能力  return");

            return;
        }
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                try {
                    String skuId = payInfo.getGoodsId();
                    mLog("", "游戏传来的商品ID,即 sku：" + skuId);

                    // The sdk order id is passed as the developer payload; GoogleConsumeAsync
                    // reads it back from the purchase. The outcome comes back through
                    // onActivityResult with GOOGLE_PAY_REQUEST_CODE.
                    mHelper.launchPurchaseFlow(sContext, skuId, GOOGLE_PAY_REQUEST_CODE,
                            new IabHelper.OnIabPurchaseFinishedListener() {

                                @Override
                                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                                    mLog("", "购买完成（无论成功还是失败）");
                                    if (mHelper == null)
                                        return;

                                    // A failed or cancelled purchase only logs here; no result is
                                    // sent to the game.
                                    if (result.isFailure()) {

                                        mLog("", "购买发生错误（失败了）: ");
                                        return;
                                    } else {
                                        mLog("", "购买成功，将调用 GoogleConsumeAsync 消耗商品: " + result.toString() + ", 要消耗的商品 purchase: " + purchase.toString());

                                        GoogleConsumeAsync(payInfo, purchase);

                                    }
                                }
                            }, payInfo.getOrderId());

                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
					mLog("","购买异常，e ：" + e);

                }
            }
        });
    }

    // 调用消耗接口


    private void GoogleConsumeAsync(final NBPayInfo payInfo, final Purchase purchase) {
        // After a successful consume, records are saved before payOver runs, so a failed server
        // call or a crash leaves data for checkOrder to resend at the next init. A failed consume
        // is only logged.
        try {
            mLog("", "GoogleConsumeAsync 开始消耗");
            mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    mLog("", "消耗:Purchase: " + purchase.toString() + ", result: " + result);
                    if (mHelper == null) return;

                    if (result.isSuccess()) {
                        mLog("", "谷歌支付 ok 去请求发货purchase : " + purchase + "\n payInfo:" + payInfo.toString());

                        // The saved key comes from the purchase payload, while payOver sends and
                        // removes payInfo.getOrderId(); in the normal flow these match because
                        // GoogleLaunchPurchaseFlow passed that id as the payload.
                        String sdkOrderId = purchase.getDeveloperPayload();
                        String googleJson = purchase.getOriginalJson();
                        String googleSignature = purchase.getSignature();

                        // 将sdkOrderId 进行保存
                        HashSet<String> orderIds = new HashSet<String>();
                        // Each value below is stored under the previous value as key. With order
                        // "A", cpOrderId "C", signature "S", JSON "J" and goods "G", the entries
                        // are A→C, C→S, S→J and J→G, which is the chain checkOrder follows back.
                        Set<String> savedOrderIds = SharedPreferUtil.getSharedValue(sContext, SP_KEY,orderIds);
                        savedOrderIds.add(sdkOrderId);
                        SharedPreferUtil.saveSharedValue(sContext, SP_KEY, savedOrderIds);
                        // 保存_sdkOrderId1:CpOrderID
                        SharedPreferUtil.saveSharedValue(sContext, sdkOrderId, payInfo.getCpOrderId());
                        // 保存_CpOrderID:googleSignature
                        SharedPreferUtil.saveSharedValue(sContext, payInfo.getCpOrderId(), googleSignature);
                        // 保存_googleSignature:googleJson
                        SharedPreferUtil.saveSharedValue(sContext, googleSignature, googleJson);
                        // 保存_googleJson:GoodsName
                        SharedPreferUtil.saveSharedValue(sContext, googleJson, payInfo.getGoodsName());


						mLog("","谷歌支付时保存本地的参数 :\n"
								+ " sdkOrderId： " + sdkOrderId
								+ "\n CpOrderId:" + payInfo.getCpOrderId()
								+ "\n googleSignature:" + googleSignature
								+ "\n googleJsom:" + googleJson
								+ "\n GoodsName:" + payInfo.getGoodsName());

                        // 校验第三方服务器发货
                        payOver(purchase, payInfo, true);


                    } else {

                        mLog("", "谷歌支付,消耗时出错,结束： " + result);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    // 第三方支付服务器调用

    private void payOver(final Purchase purchase, final NBPayInfo payInfo, final Boolean isFromPayUi) {

        HashMap<String, String> map = new HashMap<>();
		map.put("package_name", NBUtils.getBundleID(sContext));
        map.put("sdk_order_id", payInfo.getOrderId());

        if (isFromPayUi) {
            mLog("", "谷歌支付，去云帆服务端验证发货，本次为正常支付界面发起的发货验证");
            map.put("google_originaljson", purchase.getOriginalJson());
            map.put("google_signature", purchase.getSignature());
        } else {
            mLog("", "谷歌支付，去云帆服务端验证发货，本次为初始化补单发起的发货验证");
            map.put("google_originaljson", payInfo.getGoogleJson());
            map.put("google_signature", payInfo.getGoogleSignature());
        }


		mLog("", "谷歌支付，去云帆服务端验证发货，params: " +map.toString());

        String notifyUrl = "https://sdk-api.example" + ConstSDK.GOOGLE_PAY_CHECK_URL;

        NBHTTP.getInstance().post(notifyUrl, NBHTTP.getCommonReqParams(map), new NBHTTPResult() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

				mLog("","谷歌支付,消耗.验证成功，发货,成功，result: " + jsonObject.toString());

                // A resent order reports 300 with its own cpOrderId; a normal payment reports 300
                // with the shared gamePayResult.
                if (!isFromPayUi) {
                    Map<String, String> result = new HashMap<String, String>();
                    result.put("cpOrderId", payInfo.getCpOrderId());
                    sGameNBResult.onResult(300, result);
                    mLog("", "谷歌支付,消耗.验证发货,成功,本次为补单，result: " + jsonObject.toString());

                } else {
                    sGameNBResult.onResult(300, gamePayResult);
                    mLog("", "谷歌支付,消耗.验证发货,成功,本次为正常支付，result: " + jsonObject.toString());
                }
                try {
                    // 移除已发货的 sdkOrderId
                    HashSet<String> orderIds = new HashSet<String>();
                    Set<String> savedOrderIds = SharedPreferUtil.getSharedValue(sContext, SP_KEY,orderIds);
                    // Removing the id stops checkOrder from resending it, and clearing the SKU
                    // slot stops googlePayInit from resuming this order at the next start.
                    savedOrderIds.remove(payInfo.getOrderId());
                    SharedPreferUtil.saveSharedValue(sContext, SP_KEY, savedOrderIds);

                    setInventory("", "", "", "");

                } catch (Exception e) {
					mLog("","谷歌支付成功、补单成功进行清除时，发生了错误 ");

                }
            }

            @Override
            public void onFailed(JSONObject jsonObject) {
				// On failure the game gets 301 with gamePayResult and the saved records stay, so
				// checkOrder tries again at the next init.
				mLog("","谷歌支付,消耗,发货,失败: " + jsonObject.toString());

                sGameNBResult.onResult(301, gamePayResult);
            }
        });
    }


        //////////////////facebook 登录///////////////////////////////
        private CallbackManager callbackManager;
        public ProfileTracker profileTracker;
        /**
         * Runs on the UI thread; any exception during SDK or tracker setup is logged and leaves
         * callbackManager or profileTracker null.
         */
        private void FacebookLoginInit() {

            sContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        //fb的初始化
                       FacebookSdk.sdkInitialize(sContext);

                        //fb登陆注册回调
						callbackManager = CallbackManager.Factory.create();

						mLog("","fb 初始化设置中...");
                        // 设置profile变化监听，用于监听fb登录回调入口
                          profileTracker = new ProfileTracker() {
                            @Override
                            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                                mLog("","fb 登录回调ing...");
                              onFacebookLogin();
                            }
                        };

                    }catch (Exception e){
                        mLog("","fb 初始化设置时出问题了啊！");

                    }


                }
            });

        }


        /**
         * Counts as logged in only when both the current profile and the access token exist. Then
         * the profile id and token go to ThirdLoginSuccess with the stored link flags; otherwise
         * the game gets 201.
         */
        private void onFacebookLogin() {
            sContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Profile profile = Profile.getCurrentProfile();
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    boolean loggedIn = profile != null & accessToken != null;
                    if (loggedIn) {
                        String facebookId = profile.getId();
                        String facebookToken = accessToken.getToken();
						mLog("","FB 登录成功 facebookId:" + facebookId);

                        Passport.getInstance().ThirdLoginSuccess(facebookId, facebookToken, "facebook",isLink,isForceLink);

                    } else {
                        mLog("","FB 登录失败 facebook");
                        sGameNBResult.onResult(201, NBResult.DEFAULT_RESULT);
                    }
                }
            });
        }

        // facebook账号登录

        public void facebookLogin(boolean link, boolean forceLink) {

            isLink = link;
            isForceLink = forceLink;

            sContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // 检查是否已登录且token未过期
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    // A valid, unexpired token skips the login UI and reports straight away.
                    // Otherwise a web-only login asking for public_profile starts, and its result
                    // arrives later through profileTracker.
                    boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                    if (isLoggedIn) {

						mLog("","fb 处于登录状态，现在直接取回调");
                        // 如果已经登录过
                        onFacebookLogin();
                    } else {
                        mLog("","fb 登录中...");

                        List<String> permissionNeeds = Arrays.asList("public_profile");
                        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);

                        LoginManager.getInstance().logInWithReadPermissions(sContext, permissionNeeds);

                    }
                }
            });
        }

        /**
         * 退出登录，公开方法退出
         */
        public void facebookLogout() {

            mLog("","fb 注销");

            sContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    // logOut is called only while a valid, unexpired token exists; in every other
                    // case only a log line is written.
                    boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                    if (isLoggedIn) {

						mLog("","fb 注销 ing");
                        LoginManager.getInstance().logOut();
                    } else {

						mLog("","fb 注销 : 当前未登陆，无需注销");
                    }
                }
            });

        }


        /**
         * Reads the single pending-order slot in the "SKU" preferences. The list always has four
         * entries in this order: order id, cpOrderId, goods id, goods name. Missing values come
         * back as "".
         */
        public List<String> getInventory() {
            SharedPreferences sharedPreferences = sContext.getSharedPreferences("SKU", Context.MODE_PRIVATE);
            String orderId = sharedPreferences.getString("NBorderId", "");
            String cpOrderId = sharedPreferences.getString("CpOrderId", "");
            String goodsId = sharedPreferences.getString("CpGoodsId", "");
            String goodsName = sharedPreferences.getString("CpGoodsName", "");

            List<String> inventory = new ArrayList<String>();
            inventory.add(orderId);
            inventory.add(cpOrderId);
            inventory.add(goodsId);
            inventory.add(goodsName);

			mLog("","获取库存需要的参数 inventory：" + inventory.toString());

            return inventory;
        }

        //保存库存信息
        public void setInventory(String orderId, String cpOrderId, String goodsId, String goodsName) {


			mLog("","保存库存需要的参数 orderId：" + orderId + "/CpOrderId:" + cpOrderId + "/goodsId:" + goodsId + "/goodsName:" + goodsName);
            SharedPreferences.Editor editor = sContext.getSharedPreferences("SKU", Context.MODE_PRIVATE).edit();
            editor.putString("NBorderId", orderId);
            editor.putString("CpOrderId", cpOrderId);
            editor.putString("CpGoodsId", goodsId);
            editor.putString("CpGoodsName", goodsName);
            editor.commit();
        }


}
