/*
 * AlertDialog subclass that adds no behaviour of its own. It keeps the activity only when built
 * with the one-argument constructor, and its onCreate just defers to AlertDialog.
 */
package com.alvador.ro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StyleRes;

/**
 * 闪屏类
 */
public class Splash2Dialog extends AlertDialog {

    private Activity mActivity;

    public Splash2Dialog(Context context) {
        super(context);
        // Only this constructor keeps the activity. The themed constructor leaves it unset.
        mActivity = (Activity) context;
    }

    public Splash2Dialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
