/*
 * Lazily builds one non-cancelable progress dialog on a single host activity and toggles it. init
 * must run before setLabel, because the dialog is built on the stored activity. The usual order is
 * setLabel then show, and hide undoes it. Both show and hide do nothing while no dialog exists
 * yet.
 */
package com.belsano.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The small modal "loading" dialog shown on the game's activity while a request runs.
 */
public class NBLoading {

    private static NBLoading sInstance;
    private static Activity sContext;
    private Dialog mDialog;
    private TextView mLabel;

    private NBLoading() {
    }

    public static synchronized NBLoading getInstance() {
        if (sInstance == null) {
            sInstance = new NBLoading();
        }
        return sInstance;
    }

    /**
     * Sets the activity the dialog is shown on; NB.initBefore calls it.
     */
    public static void init(Activity activity) {
        // A different activity means the old dialog belongs to another window, so it is dismissed
        // and dropped. The next setLabel rebuilds it on the new activity.
        if (sContext != activity) {
            getInstance().hide();
            getInstance().mDialog = null;
        }
        sContext = activity;
    }

    public NBLoading setLabel(String text) {
        // Built once per activity as a row of a spinner and the label. Later calls only change the
        // label text.
        if (mDialog == null) {
            mDialog = new Dialog(sContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(false);
            LinearLayout layout = new LinearLayout(sContext);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(40, 30, 40, 30);
            layout.addView(new ProgressBar(sContext));
            mLabel = new TextView(sContext);
            mLabel.setPadding(30, 0, 0, 0);
            layout.addView(mLabel);
            mDialog.setContentView(layout);
        }
        mLabel.setText(text);
        return this;
    }

    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void hide() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
