/*
 * Hosts the game engine's view full screen, shows a short splash and then a progress splash, dims
 * the screen after three minutes without touches, and forwards lifecycle events to the plugin and
 * the BELSANO singleton. onCreate sets window features, builds the engine and registers itself in
 * JSBridge, whose calls later drive the progress splash. isLoad gates each plugin lifecycle call,
 * and hasPause pairs a script resume with an earlier script pause.
 */
package com.alvador.ro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.belsano.helper.NBUtils;
import com.belsano.main.BELSANO;
import com.belsano.main.BELSANOApplication;
import com.roh5.cm.korea.R;

import eldetia.game.IMarket.IPlugin;
import eldetia.game.IMarket.IPluginRuntimeProxy;
import eldetia.game.Market.GameEngine;
import eldetia.game.browser.ConchJNI;

public class MainActivity extends Activity {
	private IPlugin mPlugin;
	boolean isLoad = false;
	boolean hasPause = false;
	public SplashDialog mSplashDialog;
	private Splash2Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 隐藏底部菜单
		hideBottomUIMenu();

		// Set before any touch can arrive, because dispatchTouchEvent uses both through
		// startSleepTask; maxLight is the window brightness at start, -1 by default, which means
		// follow the system.
		mSleepHandler = new Handler(Looper.getMainLooper());
		maxLight = getLightness();

		// initEngine calls setContentView, so it must follow requestWindowFeature, which Android
		// rejects once content is set.
		initEngine();
		getDeviceToken();

		// Registered before the engine's scripts can report progress through JSBridge and before
		// the delayed task uses it as context.
		JSBridge.mMainActivity = this;
		showAlertDialog();
		// The handler binds to the main looper since onCreate runs there; after 2 s the first
		// splash closes, and the progress splash opens only if scripts have not already reported
		// 100.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				// Left or closed within the 2 s: no dialogs on a finished activity.
				if (isFinishing() || isDestroyed()) {
					return;
				}
				dialog.dismiss();
				if (!JSBridge.hasJSLoaded) {
					mSplashDialog = new SplashDialog(JSBridge.mMainActivity);
					mSplashDialog.showSplash();
				}
			}
		}, 2000);
	}

	public void initEngine() {

		// The runtime proxy is initialised before the engine gets it, and every option is set
		// before game_plugin_init, after which the engine's view becomes the content.
		IPluginRuntimeProxy runtime = new RuntimeProxy(this);
		runtime.Init();
		mPlugin = new GameEngine(this);
		mPlugin.game_plugin_set_runtime_proxy(runtime);

		mPlugin.game_plugin_set_option("localize", "false");

		BELSANO.getInstance();
		BELSANO.mLog("NB", "advertising CP获值:" + BELSANOApplication.advertising);
		mPlugin.game_plugin_set_option("gameUrl",
				"https://cdn.game.example/channel/android/index.html?versionType="
						+2
						+ "&native=1&deviceId=" + BELSANOApplication.advertising + "&appver=" + NBUtils.getVersion(this)
						+ "&channelId=" + "cm700002");
		mPlugin.game_plugin_init(3);

		setContentView(mPlugin.game_plugin_get_view());

		isLoad = true;
	}

	/**
	 * Gives the first three characters of the channel ID, or "01" when it is empty; an ID shorter
	 * than three makes substring throw, and it is then returned whole.
	 */
	private String getCid(Context context) {
		String cid = NBUtils.getCHID(context);
		if (!cid.equals("")) {
			try {
				cid = cid.substring(0, 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			cid = "01";
		}
		return cid;
	}

	private void getDeviceToken() {
		// Asynchronous: on success the token goes to the engine's runtime proxy, and on failure it
		// is only printed.
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(@NonNull Task<InstanceIdResult> task) {
				if (!task.isSuccessful()) {
					System.out.println("getInstanceId failed" + task.getException());
					return;
				}

				// Get new Instance ID token
				String token = task.getResult().getToken();
				BELSANO.mLog("", "deviceToken:" + token);
				((RuntimeProxy) GameEngine.getInstance().getRuntimeProxy()).setDeviceToken(token);
			}
		});
	}

	public SplashDialog getSplashDialog() {
		return mSplashDialog;
	}

	/**
	 * Brightness 1 scales to 1/255, about 0.004, near the dimmest, and makes currentLight equal
	 * dimLight, which marks the screen as dimmed.
	 */
	Runnable sleep = new Runnable() {

		@Override
		public void run() {
			setLightness(1);
		}
	};
	private Handler mSleepHandler;
	private float currentLight;
	private float dimLight = 1;
	private float maxLight;

	/**
	 * Each touch restarts the timer; while dimmed, the touch only restores brightness and returns
	 * false, so it never reaches the game view, and since currentLight starts at 0 the first touch
	 * is dispatched.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (currentLight == dimLight) {
			startSleepTask();
			return false;
		} else {
			startSleepTask();
			return super.dispatchTouchEvent(ev);
		}
	}

	private float getLightness() {
		return getWindow().getAttributes().screenBrightness;
	}

	private void setLightness(int value) {
		currentLight = value;
		final WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// Window brightness runs from 0 to 1, so the 0–255 value is scaled; a negative result, as
		// from the default maxLight of -1, hands brightness back to the system.
		attributes.screenBrightness = value / 255.0F;
		getWindow().setAttributes(attributes);
	}

	private void startSleepTask() {
		setLightness((int) maxLight);
		stopSleepTask();
		// Any pending dim is removed first so only one is queued; 180000 ms is three minutes.
		mSleepHandler.postDelayed(sleep, 180000);
	}

	private void stopSleepTask() {
		mSleepHandler.removeCallbacks(sleep);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BELSANO.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		BELSANO.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		BELSANO.getInstance().onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		BELSANO.getInstance().onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isLoad) {
			mPlugin.game_plugin_onPause();
		}
		BELSANO.getInstance().onPause();
		// The script pause runs only after login has been called, and hasPause makes onResume send
		// the matching resume once.
		if (GameEngine.getInstance().getRuntimeProxy().getHasCallLogin()) {
			hasPause = true;
			ConchJNI.RunJS("Hummingbird.WindowMgr.getInstance().onPause();");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isLoad) {
			mPlugin.game_plugin_onResume();
		}
		BELSANO.getInstance().onResume();
		if (hasPause) {
			ConchJNI.RunJS("Hummingbird.WindowMgr.getInstance().onResume();");
			hasPause = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isLoad) {
			mPlugin.game_plugin_onDestory();
		}
		BELSANO.getInstance().onDestory();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BELSANO.getInstance().onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BELSANO.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		BELSANO.getInstance().onAttachedToWindow();
	}

	@Override
	public void finish() {
		super.finish();
		BELSANO.getInstance().finish();
	}


	private void showAlertDialog(){
		// The window content is set after show(), then sized to the full display and pinned to the
		// top.
		dialog = new Splash2Dialog(this, R.style.trs_dialog);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.splash_dialog2);

		Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度

		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth();
		p.height = d.getHeight();
		dialog.getWindow().setAttributes(p); // 设置生效

		// 顶部显示
		dialog.getWindow().setGravity(Gravity.TOP);
	}

	/**
	 * 隐藏底部虚拟按键
	 */
	protected void hideBottomUIMenu() {
		// API 19 introduced immersive sticky mode; older versions only hide the navigation bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(uiFlags);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
}
