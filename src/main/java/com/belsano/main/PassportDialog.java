/*
 * Shows a modal, non-cancellable message box with one or two buttons and an optional title bar,
 * and reports button taps through the package-private Listener interface. The constructors only
 * store texts and flags. onCreate inflates the layout and applies them, so a title appears only
 * when titleMessage is non-null and non-empty, and the second button is hidden only when hideNo is
 * true. Callers construct the dialog, call setListener, then show it.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsano.manifest.R;

/**
 * 对Dialog的包装器
 */
public class PassportDialog  extends Dialog {
    private static final String TAG = "PassportDialog";

    /**
     * Static and overwritten by every constructor; each constructor casts its context, so a
     * context that is not an Activity throws ClassCastException.
     */
    private static Activity sContext;

    private String dialogMessage;
    private String dialogBt1,dialogBt2;
    private TextView tvDialogMessage,dialogTitleMessage;
    private Button bt1,bt2;
    private RelativeLayout dialogTitle;
    private String titleMessage;
    private boolean isHideNo=false;
    private boolean isStick=false;

    /**
     * Leaves titleMessage null and isHideNo false, so the dialog has no title and shows both
     * buttons.
     */
    public PassportDialog(Context context, String dialogMessage, String yesText,String noText) {
        super(context);

        sContext = (Activity) context;

        this.dialogMessage = dialogMessage;

        this.dialogBt1 = yesText;
        this.dialogBt2 = noText;

    }
    /**
     * A non-empty titleMessage shows the title bar; hideNo true hides the second button.
     */
    public PassportDialog(Context context, String titleMessage,String dialogMessage, String yesText,String noText,boolean hideNo) {
        super(context);

        sContext = (Activity) context;

        this.dialogMessage = dialogMessage;

        this.dialogBt1 = yesText;
        this.dialogBt2 = noText;
        this.isHideNo = hideNo;
        this.titleMessage = titleMessage;

    }

    /**
     * No title; hideNo true hides the second button.
     */
    public PassportDialog(Context context, String dialogMessage, String yesText,String noText,boolean hideNo) {
        super(context);

        sContext = (Activity) context;

        this.dialogMessage = dialogMessage;

        this.dialogBt1 = yesText;
        this.dialogBt2 = noText;
        this.isHideNo = hideNo;

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置背景透明
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCancelable(false);

        setContentView(R.layout.passport_dialog1);

        dialogTitle = (RelativeLayout) findViewById(R.id.dialogTitle);
        dialogTitleMessage = (TextView) findViewById(R.id.dialogTitleMessage);

        if(titleMessage != null && !titleMessage.equals("")){
            dialogTitle.setVisibility(View.VISIBLE);
            dialogTitleMessage.setText(titleMessage);
        }else{
            dialogTitle.setVisibility(View.GONE);
        }

        tvDialogMessage = (TextView) findViewById(R.id.dialogMessage);
        bt1 = (Button)findViewById(R.id.dialogYES);
        bt2 = (Button)findViewById(R.id.dialogNO);

        // With hideNo, the GONE button takes no layout space, leaving bt1 as the only choice.
        if(this.isHideNo){
            bt2.setVisibility(View.GONE);
        }

        tvDialogMessage.setText(dialogMessage);
        bt1.setText(dialogBt1);
        // The hidden second button still gets its text and click listener.
        bt2.setText(dialogBt2);

        // Neither button dismisses the dialog; the callbacks must do it. setListener must be
        // called before the first tap, since listener is used without a null check.
        bt1.setOnClickListener(yesOnClickListener());
        bt2.setOnClickListener(noOnClickListener());

    }

    private View.OnClickListener yesOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.yesCallback();
            }
        };
    }

    private View.OnClickListener noOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.noCallback();
            }
        };
    }
    /**
     * Replaces any earlier listener; the same listener receives taps from both buttons.
     */
    void setListener(Listener listener) {
        this.listener = listener;
    }

    interface Listener {
        void yesCallback();
        void noCallback();
    }

    /**
     * Null until setListener is called.
     */
    private Listener listener;
}
