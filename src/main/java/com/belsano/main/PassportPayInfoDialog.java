/*
 * Shows purchase details for one goods name passed in by the caller. It has buttons to open a
 * currency page, ask for the orders to be checked again, or close the dialog. onCreate binds the
 * views first, then UISet fills the texts and UIClick attaches the listeners. Both depend on the
 * views already being found.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsano.manifest.R;

public class PassportPayInfoDialog extends Dialog {

    private static final String TAG = PassportPayInfoDialog.class.getSimpleName();
    /**
     * Static, so each new instance replaces the Activity used by all listeners for resources,
     * toasts and starting activities.
     */
    private static Activity sContext;

    private Button Currency_Pro;
    private Button Return_buy;
    private ImageView payInfoClose;

    private TextView payInfo_goodsName;
    private TextView payInfo_hint;

    private String goodsName;

    public PassportPayInfoDialog(Context context, String goodsName) {
        super(context);
        // The cast requires an Activity; any other Context throws ClassCastException.
        sContext = (Activity) context;
        this.goodsName = goodsName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.passport_pay_info);

        Currency_Pro = findViewById(R.id.pay_info_Currency_Pro_btn);
        Return_buy = findViewById(R.id.pay_info_Return_buy_btn);
        payInfoClose = findViewById(R.id.pay_info_close_iv);

        payInfo_goodsName = findViewById(R.id.pay_info_goodsName);
        payInfo_hint = findViewById(R.id.pay_info_hint_tv);


        UISet();
        UIClick();
    }

    private void UISet() {
        Currency_Pro.setText(sContext.getResources().getString(R.string.pay_info_Currency_Pro_btn));
        Return_buy.setText(sContext.getResources().getString(R.string.pay_info_Return_buy_btn));

        // The goods name is shown exactly as passed in; TextView shows null as empty text.
        payInfo_goodsName.setText(goodsName);
        payInfo_hint.setText(sContext.getResources().getString(R.string.pay_info_hint_tv));
    }

    private void UIClick() {
        Currency_Pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currencyUrl = sContext.getResources().getString(R.string.pay_info_Currency_Pro_url);
                // An empty URL resource means no currency page is configured, so a toast replaces
                // the browser launch.
                if (currencyUrl.equals("")) {
                    Toast.makeText(sContext, sContext.getResources().getString(R.string.set_toast_msddage_let_down), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(currencyUrl));
                        sContext.startActivity(intent);
                    } catch (Exception ex) {
                        return;
                    }
                }
            }
        });

        Return_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(sContext, sContext.getResources().getString(R.string.pay_info_Return_buy_btn_toast), Toast.LENGTH_LONG).show();
                // This passes true to checkOrder, while the settings button passes false, and the
                // dialog stays open afterwards.
                BELSANO.getInstance().checkOrder(true);
            }
        });

        payInfoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
