/*
 * Static entry points that update MainActivity's splash dialogs; each posts its UI work to the
 * main thread through a main-looper handler, so callers may be on any thread, and mMainActivity
 * must be set first.
 */
package com.alvador.ro;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JSBridge {
	private static Handler sMainHandler = new Handler(Looper.getMainLooper());
	public static MainActivity mMainActivity = null;
	/**
	 * True only when the last reported percent was exactly 100; it is set at once rather than
	 * posted, so MainActivity's delayed check reads it directly.
	 */
	public static boolean hasJSLoaded = false;

	public static void hideSplash(){
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					mMainActivity.getSplashDialog().dismissSplash();
				}catch(Exception e)
				{}
			}
		});
	}
	public static void loading(final int percent){
		Log.e("wocao", "=1============== hideSplash ==== " + percent);
		if (percent == 100)
			hasJSLoaded = true;
		else
			hasJSLoaded = false;
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e("wocao", "=2============== hideSplash ====2222");
					SplashDialog sd = mMainActivity.getSplashDialog();
					if (sd != null)
						sd.setPercent(percent);
				}catch(Exception e)
				{
					Log.e("wocao", "=3============== hideSplash ====3333 " + e.toString());
				}
			}
		});
	}
	public static void showTextInfo(final boolean show){
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					mMainActivity.getSplashDialog().showTextInfo(show);
				}catch(Exception e)
				{}
			}
		});
	}

}
