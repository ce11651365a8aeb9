/*
 * Splash dialog whose progress bar cycles under a main-looper Handler. showSplash shows the
 * dialog, records the start time and starts message 0, which advances the bar every 100 ms.
 * setPercent(100) or dismissSplash sends message 1, delayed if needed to meet the minimum display
 * time, and that message stops both messages and closes the dialog. The style, layout and view IDs
 * are looked up by name at runtime.
 */
package com.alvador.ro;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

public class SplashDialog extends Dialog {

    private long mLeastShowSeconds = 2;
    private String[] mTips = new String[]{

    };
    private int mPercent = 0;

    private ProgressBar mPrgBar;
    private View mLayout;


    public void setTips(String[] tips) {
        this.mTips = tips;
    }

    /**
     * Clamps to 0–100, so 150 becomes 100 and dismisses the splash, and -5 becomes 0. The running
     * message-0 loop keeps changing mPercent afterwards.
     */
    public void setPercent(int percent) {
        mPercent = percent;
        if (mPercent > 100) {
            mPercent = 100;
        }
        if (mPercent < 0) {
            mPercent = 0;
        }

        if (mPercent == 100) {
            dismissSplash();
        }
    }

    public void setFontColor(int color) {

    }

    /**
     * mLayout is assigned in onCreate, so this works only after the dialog has been created.
     */
    public void setBackgroundColor(int color) {
        mLayout.setBackgroundColor(color);
    }

    public void showTextInfo(boolean show) {

    }

    public void showSplash() {
        this.show();
        mStartTime = System.currentTimeMillis();
        mSplashHandler.sendEmptyMessage(0);

    }

    public void dismissSplash() {
        long time = System.currentTimeMillis() - mStartTime;
        // mLeastShowSeconds is in seconds. If dismiss is requested 500 ms after showSplash with the
        // 2-second minimum, closing is delayed by 1500 ms.
        if (time >= mLeastShowSeconds * 1000) {
            mSplashHandler.sendEmptyMessage(1);
        } else {
            mSplashHandler.sendEmptyMessageDelayed(1, mLeastShowSeconds * 1000 - time);
        }
    }

    Handler mSplashHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Wraps rather than stopping: 100 becomes 101 and then resets to 0, so the bar
                    // loops until dismissal.
                    mPercent++;
                    if (mPercent > 100) {
                        mPercent = 0;
                    }
                    mPrgBar.setProgress(mPercent);
                    mSplashHandler.sendEmptyMessageDelayed(0, 100);
                    break;
                case 1:
                    // Clears the pending progress tick and any duplicate close request before
                    // dismissing.
                    mSplashHandler.removeMessages(0);
                    mSplashHandler.removeMessages(1);
                    SplashDialog.this.dismiss();
                    break;
            }
        }
    };
    private long mStartTime;
    private Context mContext;

    public SplashDialog(Context context) {
        // The theme is the style resource named "Splash", resolved by name in the caller's
        // package.
        super(context, context.getResources().getIdentifier("Splash", "style", context.getPackageName()));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mContext.getResources().getIdentifier("splash_dialog", "layout", mContext.getPackageName()));

        mPrgBar = (ProgressBar) findViewById(mContext.getResources().getIdentifier("progressBar", "id", mContext.getPackageName()));

        mLayout = findViewById(mContext.getResources().getIdentifier("layout", "id", mContext.getPackageName()));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean parentDispatch = true;
        // The back key is reported as handled without being dispatched, so back cannot close the
        // splash.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            parentDispatch = true;
        } else {
            parentDispatch = super.dispatchKeyEvent(event);
        }
        return parentDispatch;
    }

}
