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

    private static Activity sContext;

    private String dialogMessage;
    private String dialogBt1,dialogBt2;
    private TextView tvDialogMessage,dialogTitleMessage;
    private Button bt1,bt2;
    private RelativeLayout dialogTitle;
    private String TitleMessage;
    private boolean isHideNo=false;
    private boolean isStick=false;

    /**
     * The title bar is hidden and both buttons are shown.
     */
    public PassportDialog(Context context, String dialogMessage, String bt1,String bt2) {
        super(context);

        sContext = (Activity) context;

        this.dialogMessage = dialogMessage;

        this.dialogBt1 = bt1;
        this.dialogBt2 = bt2;

    }
    /**
     * A non-empty titlemessage shows the title bar; ishonNo true hides the second button.
     */
    public PassportDialog(Context context, String titlemessage,String dialogMessage, String bt1,String bt2,boolean ishonNo) {
        super(context);

        sContext = (Activity) context;

        this.dialogMessage = dialogMessage;

        this.dialogBt1 = bt1;
        this.dialogBt2 = bt2;
        this.isHideNo = ishonNo;
        this.isStick = isStick;
        this.TitleMessage = titlemessage;

    }

    /**
     * No title; ishonNo true hides the second button.
     */
    public PassportDialog(Context context, String dialogMessage, String bt1,String bt2,boolean ishonNo) {
        super(context);

        sContext = (Activity) context;

        this.dialogMessage = dialogMessage;

        this.dialogBt1 = bt1;
        this.dialogBt2 = bt2;
        this.isHideNo = ishonNo;

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置背景透明
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Must come before setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The back key and outside taps do not close it, so only the buttons reach the listener.
        setCancelable(false);

        setContentView(R.layout.passport_dialog1);

        dialogTitle = (RelativeLayout) findViewById(R.id.dialogTitle);
        dialogTitleMessage = (TextView) findViewById(R.id.dialogTitleMessage);

        if(TitleMessage != null && !TitleMessage.equals("")){
            dialogTitle.setVisibility(View.VISIBLE);
            dialogTitleMessage.setText(TitleMessage);
        }else{
            dialogTitle.setVisibility(View.GONE);
        }

        tvDialogMessage = (TextView) findViewById(R.id.dialogMessage);
        bt1 = (Button)findViewById(R.id.dialogYES);
        bt2 = (Button)findViewById(R.id.dialogNO);

        if(this.isHideNo){
            // The hidden button still gets its text and listener but cannot be tapped.
            bt2.setVisibility(View.GONE);
        }

        tvDialogMessage.setText(dialogMessage);
        bt1.setText(dialogBt1);
        bt2.setText(dialogBt2);

        // Neither button dismisses the dialog; the callbacks must do it. setListener must be
        // called before the first tap, since lister is used without a null check.
        bt1.setOnClickListener(yesOnClickListener());
        bt2.setOnClickListener(noOnClickListener());

    }

    private View.OnClickListener yesOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                lister.yesCallback();
            }
        };
    }

    private View.OnClickListener noOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                lister.noCallback();
            }
        };
    }
    void setListener(onLister _lister) {
        lister = _lister;
    }

    /**
     * yesCallback is for dialogYES, noCallback for dialogNO.
     */
    interface onLister {
        void yesCallback();
        void noCallback();
    }

    private onLister lister;
}
