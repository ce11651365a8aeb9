/*
 * Singleton that holds the SDK session and sends every request through NBHTTP with the common
 * parameters. Setup runs in two parts. initBefore binds the activity to NBHTTP and NBLoading and
 * sends a device-start event. initAfter then chains a game check and a system-parameter load, and
 * retries the whole chain until a failure cap. Login stores the uid and token that later orders,
 * phone-binding calls and stat events carry, and starts a repeating online event on the main
 * looper, which logout, exit and onDestory cancel. Role reports replace the stored server and role
 * fields that later events send.
 */
package com.belsano.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.NBUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK core: init (game check and system parameters), the SDK login, role reports, orders,
 * the stat events and the phone binding without a view. Every request goes through NBHTTP with
 * the common parameters.
 *
 * Codes: initBefore 102, initAfter 100 / 101, loginBefore 202 / 201, loginAfter 200 / 201,
 * pay 302-306 (303 when the order fails), bindMobile 307 / 308, getAuthCode 309 / 310,
 * bindMobileCheck 311 / 312.
 */
public class NB {

    private static final String TAG = "NB";
    private static NB sInstance;

    private Activity mActivity;
    /**
     * Uses the main looper, so the repeating online event runs on the UI thread whatever thread
     * posted it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean inited = false;
    /**
     * True from a successful loginAfter until logout.
     */
    private boolean logined = false;
    private boolean paying = false;
    private boolean phoneReg = false;
    /**
     * Counts consecutive failures of either init step. It is reset to 0 on success, or once the
     * cap has been reported.
     */
    private int gameCheckFailedNum = 0;

    private String pfid = "";
    private String pfUid = "";
    private String nbToken = "";

    // system parameters
    public String mParentUrl = "";
    private boolean phoneLogin = false;
    private boolean needPermissionAsk = false;
    private String kefuAppkey = "";
    private int kefuI = -1;
    private String popUrl = "";
    private List<NBMMItemResp> listData = new ArrayList<NBMMItemResp>();
    /**
     * Parallel to listData: mUrl[n] is the URL of menu item n. It stays null until the system
     * parameters have loaded.
     */
    private String[] mUrl;
    private int selectedItem = 0;

    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String roleCreateTime = "";

    /**
     * Reposts itself after each run, so a single post keeps the event going every
     * GAME_ONLINE_INTERVAL until removeCallbacks. loginAfter removes any pending copy before
     * posting, so a second login does not start a second chain.
     */
    private final Runnable mGameOnline = new Runnable() {
        @Override
        public void run() {
            event(ConstNB.EVENT_GAME_ONLINE_URI, new HashMap<String, String>());
            mHandler.postDelayed(this, ConstNB.GAME_ONLINE_INTERVAL);
        }
    };

    private NB() {
    }

    public static synchronized NB getInstance() {
        if (sInstance == null) {
            sInstance = new NB();
        }
        return sInstance;
    }

    // ---------------------------------------------------------------- init

    protected void initBefore(Activity activity, NBResult result) {
        // If NBHTTP or NBLoading setup throws, 103 is reported and no device-start event is sent.
        try {
            mActivity = activity;
            NBHTTP.getInstance().init(activity);
            NBLoading.init(activity);
        } catch (Exception e) {
            NBUtils.log(TAG, "initBefore failed:" + e);
            result.onResult(103, NBResult.DEFAULT_RESULT);
            return;
        }
        // The event is sent after NBHTTP has been given the activity, and before 102 is reported.
        event(ConstNB.EVENT_DEVICE_START_URI, new HashMap<String, String>());
        result.onResult(102, NBResult.DEFAULT_RESULT);
    }

    protected void initAfter(final NBResult result) {
        // Step one of init is the game check. Its pfid is stored before the system parameters are
        // loaded. A success without data leaves pfid as "" and init still continues.
        NBHTTP.getInstance().post(ConstNB.API_HOST + ConstNB.API_GAME_CHECK, NBHTTP.getCommonReqParams(new HashMap<String, String>()), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject res) {
                JSONObject data = res.optJSONObject("data");
                pfid = data == null ? "" : data.optString("pfid");
                loadSysParam(result);
            }

            @Override
            public void onFailed(JSONObject res) {
                retryInit(result, res);
            }
        });
    }

    /**
     * Both init steps share this method, and a failure in either one restarts from the game check.
     * If the cap were 3, failures 1 and 2 would retry, and failure 3 would reset the count and
     * report 101 with the server msg.
     */
    private void retryInit(NBResult result, JSONObject res) {
        gameCheckFailedNum++;
        NBUtils.log(TAG, "game check failed " + gameCheckFailedNum + ":" + res);
        if (gameCheckFailedNum < ConstNB.GAME_CHECK_MAX_FAILED_NUM) {
            initAfter(result);
        } else {
            gameCheckFailedNum = 0;
            result.onResult(101, message(res));
        }
    }

    private void loadSysParam(final NBResult result) {
        NBHTTP.getInstance().post(ConstNB.API_HOST + ConstNB.API_SYS, NBHTTP.getCommonReqParams(new HashMap<String, String>()), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject res) {
                JSONObject data = res.optJSONObject("data");
                // A success without data is treated as a failure, so it also goes through the
                // retry.
                if (data == null) {
                    onFailed(res);
                    return;
                }
                mParentUrl = data.optString("parent_url");
                // Flags arrive as the string "1". Any other value, or a missing key (optString
                // gives ""), means false.
                phoneLogin = data.optString("phone_login").equals("1");
                needPermissionAsk = data.optString("permission_ask").equals("1");
                kefuAppkey = data.optString("kefu_appkey");
                // -1 when kefu_i is absent or is not a number.
                kefuI = data.optInt("kefu_i", -1);
                popUrl = data.optString("pop_url");
                JSONArray menu = data.optJSONArray("menu");
                int count = menu == null ? 0 : menu.length();
                // Both collections are replaced rather than appended to, so a repeated init does
                // not duplicate menu items. Index n in listData and in mUrl describes the same
                // item.
                listData = new ArrayList<NBMMItemResp>();
                mUrl = new String[count];
                for (int n = 0; n < count; n++) {
                    JSONObject item = menu.optJSONObject(n);
                    listData.add(new NBMMItemResp(item.optString("name"), item.optString("icon"), item.optInt("red_point") == 1));
                    mUrl[n] = item.optString("url");
                }
                // inited is set only here, after both steps succeed. loginBefore checks it.
                gameCheckFailedNum = 0;
                inited = true;
                Map<String, String> info = new HashMap<String, String>();
                info.put("pfid", pfid);
                result.onResult(100, info);
            }

            @Override
            public void onFailed(JSONObject res) {
                retryInit(result, res);
            }
        });
    }

    public boolean isInited() {
        return inited;
    }

    public String getPFid() {
        return pfid;
    }

    public boolean isPhoneLogin() {
        return phoneLogin;
    }

    public boolean isNeedPermissionAsk() {
        return needPermissionAsk;
    }

    public String getKefuAppkey() {
        return kefuAppkey;
    }

    public int getKefuI() {
        return kefuI;
    }

    public String getPopUrl() {
        return popUrl;
    }

    public List<NBMMItemResp> getListData() {
        return listData;
    }

    public String[] getmUrl() {
        return mUrl;
    }

    /**
     * NB builds no side-menu window of its own: BELSANO.startMM builds it when this is null.
     */
    public LeftPopupWindows getLeftPopupWindows() {
        return null;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public boolean isPhoneReg() {
        return phoneReg;
    }

    public void setPhoneReg(boolean phoneReg) {
        this.phoneReg = phoneReg;
    }

    /**
     * Asks for the phone-state permission when isAsk is true and it is not yet granted.
     */
    public void permissionAsk(Activity activity, boolean isAsk) {
        // Runtime permissions exist only from API 23; older systems grant at install, so nothing
        // is requested there. The request code 1 comes back in the activity's permission callback.
        if (isAsk && Build.VERSION.SDK_INT >= 23
                && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    // ---------------------------------------------------------------- login

    protected void loginBefore(NBResult result) {
        // Does not contact the server: reports 202 when init has completed and 201 otherwise.
        result.onResult(inited ? 202 : 201, NBResult.DEFAULT_RESULT);
    }

    protected void loginAfter(Map<String, String> loginParams, final NBResult result) {
        Map<String, String> params = new HashMap<String, String>(loginParams);
        NBHTTP.getInstance().post(ConstNB.API_HOST + ConstNB.API_USER_LOGIN, NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject res) {
                JSONObject data = res.optJSONObject("data");
                if (data == null) {
                    onFailed(res);
                    return;
                }
                // uid and token become the session that pay, the bind calls and every event send.
                // The login event goes out after they are set, so it carries the new uid.
                pfUid = data.optString("uid");
                nbToken = data.optString("token");
                logined = true;
                event(ConstNB.EVENT_USER_LOGIN_URI, new HashMap<String, String>());
                // The first online event fires GAME_ONLINE_DELAY after login and then repeats by
                // itself.
                mHandler.removeCallbacks(mGameOnline);
                mHandler.postDelayed(mGameOnline, ConstNB.GAME_ONLINE_DELAY);
                Map<String, String> info = new HashMap<String, String>();
                info.put("uid", pfUid);
                info.put("token", nbToken);
                result.onResult(200, info);
            }

            @Override
            public void onFailed(JSONObject res) {
                result.onResult(201, message(res));
            }
        });
    }

    public boolean isLogined() {
        return logined;
    }

    public String getPFUid() {
        return pfUid;
    }

    public String getNBToken() {
        return nbToken;
    }

    protected void logout() {
        // Stops the online chain first. The logout event is sent only if a login had succeeded.
        // Because it goes out before uid is cleared, it still carries the old uid.
        mHandler.removeCallbacks(mGameOnline);
        if (logined) {
            event(ConstNB.EVENT_USER_LOGOUT_URI, new HashMap<String, String>());
        }
        logined = false;
        pfUid = "";
        nbToken = "";
    }

    protected void exit() {
        // Only stops the online event; unlike logout, it keeps the session.
        mHandler.removeCallbacks(mGameOnline);
    }

    // ---------------------------------------------------------------- role

    protected void submitServerAndRole(NBServerRoleSubmitTypes type, Map<String, String> roleInfo) {
        // Missing keys become "". A report without, say, roleLevel therefore clears the stored
        // level instead of keeping the old one.
        serverId = valueOf(roleInfo, "serverId");
        serverName = valueOf(roleInfo, "serverName");
        roleId = valueOf(roleInfo, "roleId");
        roleName = valueOf(roleInfo, "roleName");
        roleLevel = valueOf(roleInfo, "roleLevel");
        roleCreateTime = valueOf(roleInfo, "roleCreateTime");
        Map<String, String> params = new HashMap<String, String>();
        // name() gives the constant as written, e.g. ENTER_GAME.
        params.put("submit_type", type.name());
        event(ConstNB.EVENT_SERVER_ROLE_URI, params);
    }

    private static String valueOf(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    /**
     * Reports a stat event with the user, server and role known now; the answer is not waited for.
     */
    private void event(String uri, Map<String, String> params) {
        // These four keys overwrite any keys of the same name in params, and the caller's map is
        // filled in place.
        params.put("uid", pfUid);
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        params.put("role_level", roleLevel);
        NBHTTP.getInstance().post(ConstNB.EVENT_HOST + uri, NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject res) {
            }

            @Override
            public void onFailed(JSONObject res) {
                NBUtils.log(TAG, "event " + res);
            }
        });
    }

    // ---------------------------------------------------------------- pay

    public boolean isPaying() {
        return paying;
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    /**
     * Places the order, then lets the player choose how to pay; the chooser's dialog ends the
     * paying state when it closes.
     */
    protected void pay(final NBPayInfo payInfo, final NBResult result) {
        // Set before the request. It is cleared here only when the order fails.
        paying = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", pfUid);
        params.put("token", nbToken);
        params.put("cp_order_id", payInfo.getCpOrderId());
        params.put("goods_id", payInfo.getGoodsId());
        params.put("goods_name", payInfo.getGoodsName());
        params.put("goods_desc", payInfo.getGoodsDesc());
        params.put("order_amount", String.valueOf(payInfo.getOrderAmount()));
        params.put("unit_name", payInfo.getUnitName());
        params.put("goods_num", String.valueOf(payInfo.getGoodsNum()));
        params.put("cp_extra", payInfo.getCpExtra());
        // Shows the modal spinner with a loading label; both result paths hide it.
        NBLoading.getInstance().setLabel("加载中...").show();
        NBHTTP.getInstance().post(ConstNB.API_HOST + ConstNB.API_PAY_ORDER, NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject res) {
                NBLoading.getInstance().hide();
                JSONObject data = res.optJSONObject("data");
                if (data == null) {
                    onFailed(res);
                    return;
                }
                // Passes the order data, the pay info and the game's listener on to NBPay.
                new NBPay(mActivity, payInfo, data, result).start();
            }

            @Override
            public void onFailed(JSONObject res) {
                NBLoading.getInstance().hide();
                paying = false;
                result.onResult(303, message(res));
            }
        });
    }

    // ---------------------------------------------------------------- bind phone without a view

    public void getAuthCode(String phone, String type, NBResult result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("type", type);
        bonusmission(ConstNB.API_BIND_PHONE_GET_CODE, params, 309, 310, result);
    }

    public void bindMobile(String phone, String authcode, String pwd, NBResult result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("code", authcode);
        params.put("pwd", pwd);
        bonusmission(ConstNB.API_BIND_PHONE_NO_VIEW, params, 307, 308, result);
    }

    public void bindMobileCheck(String phone, String authcode, NBResult result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("code", authcode);
        bonusmission(ConstNB.API_BIND_PHONE_CHECK, params, 311, 312, result);
    }

    /**
     * Common path for the three bind calls. It adds the session uid and token, posts the request,
     * and reports okCode or failedCode with the server msg in both cases. Without a login, uid and
     * token are sent as "".
     */
    private void bonusmission(String uri, Map<String, String> params, final int okCode, final int failedCode, final NBResult result) {
        params.put("uid", pfUid);
        params.put("token", nbToken);
        NBHTTP.getInstance().post(ConstNB.API_HOST + uri, NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject res) {
                result.onResult(okCode, message(res));
            }

            @Override
            public void onFailed(JSONObject res) {
                result.onResult(failedCode, message(res));
            }
        });
    }

    private static Map<String, String> message(JSONObject res) {
        Map<String, String> info = new HashMap<String, String>();
        // msg is "" when there is no body or no msg key.
        info.put("msg", res == null ? "" : res.optString("msg"));
        return info;
    }

    // ---------------------------------------------------------------- lifecycle

    protected void onStart() {
    }

    /**
     * NB does nothing for these lifecycle calls except onDestory.
     */
    protected void onRestart() {
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    protected void onStop() {
    }

    protected void onDestory() {
        // Stops the online chain, so the handler no longer posts events after the activity is
        // gone.
        mHandler.removeCallbacks(mGameOnline);
    }

    protected void finish() {
    }

    protected void onNewIntent(Intent intent) {
    }

    protected void onAttachedToWindow() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onConfigurationChanged(Configuration newConfig) {
    }

    protected void onWindowFocusChanged(boolean hasFocus) {
    }

    protected void onSaveInstanceState(Bundle outState) {
    }
}
