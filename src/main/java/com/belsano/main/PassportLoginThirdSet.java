/*
 * Builds the account settings dialog. initLayout binds every view, fills the static texts and the
 * last-used username, and attaches one listener built by each factory method below. Most actions
 * branch on Passport's login type: linking Facebook or Google is offered only to guests, while
 * logout and account cancellation are refused for guests and otherwise need a PassportDialog
 * confirmation. The passportDialog field holds the confirmation most recently opened, and
 * confirming a link or logout also dismisses this settings dialog. Labels for linked accounts are
 * set through ChangeLoginStatusUI, once at setup and on any later public call.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.manifest.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PassportLoginThirdSet extends Dialog {
    private static final String TAG = PassportLoginThirdSet.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; each constructor call overwrites it with the
     * newest Activity, and all listeners read resources and show toasts through it.
     */
    private static Activity sContext;

    private LinearLayout mLinkFacebook, mLinkGoogle;
    //客服,联系,购买信息,帮助,运营政策,注销,销户,预留,复制
    private Button mKefu, mLianxi, mPayInfo, mHelp, mYunying, mLogout, mXiaohu, mYuliu, mCopy;
    private TextView setTitle, setVersion, setUsername, setUsername2;

    private ImageView setClose;

    private PassportDialog passportDialog;

    private TextView google_tv, fb_tv;

    /**
     * The cast requires an Activity: passing any other Context throws ClassCastException here,
     * before the dialog is ever shown.
     */
    public PassportLoginThirdSet(Context context) {
        super(context);
        //传递过来的context实际是Activity
        sContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key and outside taps do nothing; only the close icon or a
        // confirmed action dismisses the dialog.
        setCancelable(false);
        setContentView(R.layout.passport_login_third_set);

        initLayout();
    }

    private void initLayout() {

        mLinkFacebook = findViewById(R.id.set_guanlian_facebook);
        mLinkGoogle = findViewById(R.id.set_guanlian_google);
        mKefu = findViewById(R.id.set_kefu);
        mLianxi = findViewById(R.id.set_lianxi);
        mPayInfo = findViewById(R.id.set_pay_info);
        mHelp = findViewById(R.id.set_help);
        mYunying = findViewById(R.id.set_yunying_zhengce);
        mLogout = findViewById(R.id.set_logout);
        mXiaohu = findViewById(R.id.set_xiaohu);
        mYuliu = findViewById(R.id.set_yuliu);
        mCopy = findViewById(R.id.set_copy);

        setClose = findViewById(R.id.set_close);

        setTitle = findViewById(R.id.setTitle);
        setVersion = findViewById(R.id.set_version);
        setUsername = findViewById(R.id.set_username);
        setUsername2 = findViewById(R.id.set_username2);

        // 界面具体文字内容
        setTitle.setText(sContext.getResources().getString(R.string.set_title));
        setVersion.setText(sContext.getResources().getString(R.string.set_version));
        setUsername.setText(sContext.getResources().getString(R.string.set_username_));
        // The username row shows Passport's last user, and the copy button later copies whatever
        // text this view holds at click time.
        setUsername2.setText(Passport.getInstance().lastUser());

        mLinkFacebook.setOnClickListener(mLinkFacebookBtnClick());
        mLinkGoogle.setOnClickListener(mLinkGoogleBtnClick());
        mKefu.setOnClickListener(mKefuBtnClick());
        mLianxi.setOnClickListener(mLianxiBtnClick());
        mPayInfo.setOnClickListener(mPayInfoBtnClick());
        mHelp.setOnClickListener(mHelpBtnClick());
        mYunying.setOnClickListener(mYunyingBtnClick());
        mLogout.setOnClickListener(mLogoutBtnClick());
        mXiaohu.setOnClickListener(mXiaohuBtnClick());
        mYuliu.setOnClickListener(mYuliuBtnClick());
        mCopy.setOnClickListener(mCopyBtnClick());
        setClose.setOnClickListener(mCloseBtnClick());

        // These two labels are looked up just before ChangeLoginStatusUI, which writes to them;
        // that method null-checks them because it is public and can be called before onCreate has
        // run.
        google_tv = findViewById(R.id.set_guanlian_google_tv);
        fb_tv = findViewById(R.id.set_guanlian_facebook_tv);

        // 第一次初始化时，登录类型文字及是否可操作
        ChangeLoginStatusUI(Passport.getInstance().getLoginType());
    }

    private View.OnClickListener mLinkFacebookBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BELSANO.mLog("", "设置界面：点击了关联Facebook");

                // Only the exact login type "guest" may start linking; every other type, including
                // an already linked account, gets a toast and nothing else.
                if (Passport.getInstance().getLoginType().equals("guest")) {
                    BELSANO.mLog("", "设置界面：开始关联，弹出提示");
                    showDialog(true);
                } else {

                    BELSANO.mLog("", "设置界面：非游客账号不可关联");
                    Toast.makeText(sContext, sContext.getResources().getString(R.string.set_toast_no_guanlian), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private View.OnClickListener mLinkGoogleBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BELSANO.mLog("", "设置界面：点击了关联Google");
                if (Passport.getInstance().getLoginType().equals("guest")) {
                    BELSANO.mLog("", "设置界面：开始关联，弹出提示");
                    showDialog(false);
                } else {
                    BELSANO.mLog("", "设置界面：非游客账号不可关联");
                    Toast.makeText(sContext, sContext.getResources().getString(R.string.set_toast_no_guanlian), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    //判断标识
    public static boolean linkFacebook = false;

    //判断是否能够关联得弹窗
    private void showDialog(boolean linkFacebook) {
        // The choice is also kept in the static linkFacebook field, where it outlives this dialog;
        // the confirm callback below reads the method parameter, not that field.
        this.linkFacebook = linkFacebook;
        // Dismissing any earlier confirmation first keeps two prompts from stacking when the link
        // buttons are tapped repeatedly.
        if (passportDialog != null) {
            passportDialog.dismiss();
        }
        passportDialog = new PassportDialog(sContext, sContext.getResources().getString(R.string.tv_dialog_massage_2), sContext.getResources().getString(R.string.bt_dialog_yes2), sContext.getResources().getString(R.string.bt_dialog_no2));
        passportDialog.show();
        passportDialog.setListener(new PassportDialog.Listener() {
            @Override
            public void yesCallback() {
                // True starts the Facebook flow and false starts the Google flow, both through
                // BELSANO with the same (true, false) arguments.
                if (linkFacebook) {
                    //Facebook关联
                    BELSANO.getInstance().facebookLogin(true, false);
                } else {
                    //Google关联
                    BELSANO.getInstance().GoogleLogin(true, false);
                }
                passportDialog.dismiss();
                // The settings dialog is closed along with the prompt, so it does not stay on
                // screen behind the login flow.
                dismiss();
            }

            @Override
            public void noCallback() {
                passportDialog.dismiss();
            }
        });
    }

    private View.OnClickListener mKefuBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BELSANO.mLog("", "设置界面：点击了客服");
                openUrl(sContext.getResources().getString(R.string.set_kefu_url));
            }
        };
    }

    private View.OnClickListener mLianxiBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BELSANO.mLog("", "设置界面：点击了论坛(以前是 联系 按钮)");
                openUrl(sContext.getResources().getString(R.string.set_lianxi_url));
            }
        };
    }

    private View.OnClickListener mPayInfoBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BELSANO.mLog("", "设置界面：点击了购买信息");
                // The order check is started before the replenishment flag is read; the flag is
                // read as soon as checkOrder returns, and a false value gives a toast while a true
                // value opens PassportPayInfoDialog with the stored goods name.
                BELSANO.getInstance().checkOrder(false);
                if (!ReplenishmentPayInfo.getInstance().isReplenishment()) {
                    Toast.makeText(sContext, sContext.getResources().getString(R.string.pay_info_Currency_Pro_btn_toast_msddage), Toast.LENGTH_LONG).show();
                } else {

                    final PassportPayInfoDialog passportPayInfoDialog = new PassportPayInfoDialog(sContext, ReplenishmentPayInfo.getInstance().getGoodsName());
                    passportPayInfoDialog.show();
                }
            }
        };
    }

    private View.OnClickListener mHelpBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BELSANO.mLog("", "设置界面：点击了帮助");
                openUrl(sContext.getResources().getString(R.string.set_help_url));
            }
        };
    }

    private View.OnClickListener mYunyingBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BELSANO.mLog("", "设置界面：点击了运营策略");
                Passport.getInstance().showPassportTermsService(false);
            }
        };
    }

    private View.OnClickListener mLogoutBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BELSANO.mLog("", "设置界面：点击了注销");
                // Guests cannot log out; they only see a toast, and the confirmation is built only
                // for other login types.
                if (Passport.getInstance().getLoginType().equals("guest")) {
                    Toast.makeText(sContext, sContext.getResources().getString(R.string.nb_logout_msddage), Toast.LENGTH_LONG).show();
                } else {
                    // This confirmation uses the six-argument PassportDialog constructor, which
                    // takes a separate title and message, unlike the link and cancel prompts.
                    passportDialog = new PassportDialog(sContext, sContext.getResources().getString(R.string.set_logout_dialog_title), sContext.getResources().getString(R.string.set_logout_dialog_massage), sContext.getResources().getString(R.string.bt_dialog_yes3), sContext.getResources().getString(R.string.bt_dialog_no3), false);
                    passportDialog.show();
                    passportDialog.setListener(new PassportDialog.Listener() {
                        @Override
                        public void yesCallback() {
                            // Confirming runs BELSANO's logout and then closes both the prompt and
                            // this settings dialog.
                            BELSANO.getInstance().logout();
                            passportDialog.dismiss();
                            dismiss();
                        }

                        @Override
                        public void noCallback() {
                            passportDialog.dismiss();
                        }
                    });
                }
            }
        };
    }

    private View.OnClickListener mXiaohuBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BELSANO.mLog("", "设置界面：点击了销户");
                // Guests cannot cancel an account either; only non-guest accounts reach the
                // confirmation and the server request.
                if (Passport.getInstance().getLoginType().equals("guest")) {
                    Toast.makeText(sContext, sContext.getResources().getString(R.string.nb_account_cancellation_msddage), Toast.LENGTH_LONG).show();
                } else {
                    passportDialog = new PassportDialog(sContext, sContext.getResources().getString(R.string.tv_dialog_massage_3), sContext.getResources().getString(R.string.bt_dialog_yes3), sContext.getResources().getString(R.string.bt_dialog_no3));
                    passportDialog.show();
                    passportDialog.setListener(new PassportDialog.Listener() {
                        @Override
                        public void yesCallback() {
                            BELSANO.mLog("", "设置界面：点击了销户。是否销户，点击了  是");
                            // The prompt is closed before the request, so only the loading overlay
                            // stays visible while waiting.
                            passportDialog.dismiss();
                            //发送销户请求至服务器，然后退出游戏

                            Map<String, String> params = new HashMap<>();
                            // 用户名
                            String username = Passport.getInstance().lastUser();
                            // 密码
                            String pwd = Passport.getInstance().getPwd(username);
                            // The password sent is the stored password when it is non-empty,
                            // otherwise the stored token. For example, an account saved with no
                            // password sends its token in the "password" field.
                            String password;
                            if (pwd.equals("")) {
                                // 没有密码时使用token
                                pwd = Passport.getInstance().getToken(username);
                                password = pwd;
                            } else {
                                password = pwd;
                            }
                            // 销户延迟
                            String delay = "7";
                            // 操作：do 执行
                            String optype = "do";
                            // The four fields, with delay and optype fixed as "7" and "do", are
                            // wrapped by NBHTTP.getCommonReqParams before posting.
                            params.put("username", username);
                            params.put("password", password);
                            params.put("delay", delay);
                            params.put("optype", optype);

                            // The log line records username, delay and optype but leaves out the
                            // password or token.
                            BELSANO.mLog("", "销户操作：username=" + username + ", delay=" + delay + ", optype=" + optype);

                            // The loading overlay stays until either callback hides it.
                            NBLoading.getInstance()
                                    .setLabel("Account cancellation ...")
                                    .show();
                            NBHTTP.getInstance().post("https://sdk-server.example/passport/user/cancel", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                                @Override
                                public void onSuccess(JSONObject response) {

                                    NBLoading.getInstance().hide();

                                    // code data msg 三段
                                    // 如果data为空，说明返回的是错误信息
                                    if (response.optJSONObject("data") == null) {
                                        // A reply without a "data" object is handed to onFailed.
                                        // For example, {"code":1,"msg":"x"} toasts "x" and then
                                        // exits, the same as a network failure.
                                        onFailed(response);
                                        return;
                                    }
                                    String msg = response.optString("msg");
                                    BELSANO.mLog("", "销户操作成功：" + msg);
                                    // optString gives "" when "msg" is missing, and a blank or
                                    // whitespace-only message shows no toast.
                                    if (!msg.trim().equals("")) {
                                        Toast.makeText(sContext, msg, Toast.LENGTH_LONG).show();
                                    }
                                    // The app exits after a successful cancellation.
                                    BELSANO.getInstance().exit();
                                }

                                @Override
                                public void onFailed(JSONObject err) {
                                    NBLoading.getInstance().hide();
                                    // 显示失败的原因
                                    String msg = err.optString("msg");
                                    BELSANO.mLog("", "销户操作失败：" + msg);
                                    if (!msg.trim().equals("")) {
                                        Toast.makeText(sContext, msg, Toast.LENGTH_LONG).show();
                                    }
                                    // The failure path also ends in exit, so every finished
                                    // request, success or failure, closes the game.
                                    BELSANO.getInstance().exit();
                                }
                            });

                        }

                        @Override
                        public void noCallback() {
                            BELSANO.mLog("", "设置界面：点击了销户。是否销户，点击了  否");
                            passportDialog.dismiss();
                        }
                    });
                }
            }
        };
    }

    private View.OnClickListener mYuliuBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BELSANO.mLog("", "设置界面：点击了预留按钮");
            }
        };
    }

    private View.OnClickListener mCopyBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BELSANO.mLog("", "设置界面：点击了copy");
                // 获取系统剪贴板
                ClipboardManager clipboard = (ClipboardManager) sContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                ClipData clipData = ClipData.newPlainText("Label", setUsername2.getText());
                // 把数据集设置（复制）到剪贴板
                clipboard.setPrimaryClip(clipData);
                // The success toast is shown without checking the clipboard result; an empty
                // username copies empty text.
                Toast.makeText(sContext, sContext.getResources().getString(R.string.set_toast_copy_success), Toast.LENGTH_SHORT).show();
            }
        };
    }

    private View.OnClickListener mCloseBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BELSANO.mLog("", "设置界面：点击了关闭");
                dismiss();
            }
        };
    }


    /**
     * 打开url
     */
    private void openUrl(String url) {

        // If no app handles ACTION_VIEW for the URL, startActivity throws
        // ActivityNotFoundException, which is caught here and ignored, so the tap has no visible
        // effect.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            sContext.startActivity(intent);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Only "google" and "facebook" change a label, to its linked text; an empty or any other type
     * leaves both labels as the layout set them, and no label is ever switched back.
     */
    public void ChangeLoginStatusUI(String loginType) {
        if (!loginType.isEmpty()) {
            if (loginType.equals("google")) {
                if (google_tv != null) {
                    google_tv.setText(sContext.getResources().getString(R.string.set_guanlian_google_ok));
                }
            } else if (loginType.equals("facebook")) {
                if (fb_tv != null) {
                    fb_tv.setText(sContext.getResources().getString(R.string.set_guanlian_facebook_ok));
                }
            }
        }
    }
}
