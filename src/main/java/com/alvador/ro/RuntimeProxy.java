/*
 * Forwards the game's plugin requests (login, logout, role reports, payment, analytics events,
 * opening a URL) to the BELSANO singleton, and most SDK calls are posted to the UI thread through
 * runOnUiThread. Init must run first: its NBResult listener sets the init flag and the pfid that
 * Login and the login result depend on. A Login that arrives before init code 100 only records the
 * request and its callback, and the listener replays it as Login(null, null) once code 100 comes
 * in. Login results become a JSON object passed to the stored login callback, and logout results
 * go to the stored logout callback.
 */
package com.alvador.ro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ValueCallback;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.main.BELSANO;

import java.util.HashMap;
import java.util.Map;

import eldetia.game.IMarket.IPluginRuntimeProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the EldeTia plugin calls to BELSANO; login, logout and exit results arrive through the
 * single NBResult listener registered in Init().
 */
public class RuntimeProxy implements IPluginRuntimeProxy {

    /**
     * Used to initialise the SDK, post work to the UI thread, find the cache directory, start
     * intents, and finish the app on result code 500.
     */
    private Activity mActivity;
    /**
     * Set only by the listener on code 100, and Login returns early while it is false.
     */
    private boolean isInitSuc = false;
    /**
     * Set by every Login call and never cleared here, so each later code 100 replays the login.
     */
    private boolean hasCallLogin = false;

    private ValueCallback<JSONObject> loginCallback = null;
    private ValueCallback<JSONObject> logoutCallback = null;
    /**
     * Copied from the code-100 result map. It stays null until then and is put into every login
     * result.
     */
    private String pfid = null;
    /**
     * Empty until setDeviceToken is called, and sent unchanged as deviceToken in each login
     * result.
     */
    private String deviceToken = "";

    RuntimeProxy(Activity activity){
        this.mActivity = activity;
    }

    public void setDeviceToken(String token){
        this.deviceToken = token;
    }

    @Override
    public boolean getHasCallLogin() {
        return hasCallLogin;
    }

    @Override
    public boolean laya_set_value(String key, Object value) {
        return false;
    }

    /**
     * Returns the parent of the app cache directory with a trailing slash. For example,
     * "/data/user/0/pkg/cache" splits into ["", "data", "user", "0", "pkg", "cache"]; every
     * element except the last is appended with "/", which gives "/data/user/0/pkg/".
     */
    private String getCacheDir() {
        String cacheDir = mActivity.getCacheDir().toString();
        String[] arr = cacheDir.split("/");
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < arr.length - 1; i++) {
            ret.append(arr[i]);
            ret.append("/");
        }
        return ret.toString();
    }

    /**
     * Keys are matched case-insensitively. Both expansion path keys return empty strings, and any
     * other key returns null.
     */
    @Override
    public Object laya_get_value(String key) {
        if(key.equalsIgnoreCase("CacheDir")) {
            return getCacheDir();
        }
        if (key.equalsIgnoreCase("ExpansionMainPath")) {
            return getExpansionMainPath();
        }
        if (key.equalsIgnoreCase("ExpansionPatchPath")) {
            return getExpansionPatchPath();
        }
        return null;
    }

    @Override
    public Object laya_invoke_Method(String method, Bundle extraData) {
        return null;
    }

    @Override
    public void laya_stop_game_engine() {

    }

    @Override
    public void SetLogoutCallback(ValueCallback<JSONObject> logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    @Override
    public void Init() {
        BELSANO.getInstance().init(mActivity, new NBResult() {
            @Override
            public void onResult(int code, Map<String, String> map) {
                // Codes 300, 301, 307 and any code not listed fall through without action.
                switch (code) {
                    case 100:
                        isInitSuc = true;
                        pfid = map.get("pfid");
                        System.out.println("初始化成功pfid = " + pfid + "; hasCallLogin = " + getHasCallLogin());
                        // Replays a Login that came in before init finished. Passing null keeps
                        // the callback that the earlier call stored.
                        if(getHasCallLogin()) {
                            Login(null, null);
                        }
                        break;
                    case 101:
                        System.out.println("初始化失败");
                        break;
                    // Logout results come back here, to the callback that Logout() or
                    // SetLogoutCallback() stored last, if the game stored one.
                    case 400:
                        System.out.println("SDK登出成功");
                        if (logoutCallback != null) {
                            logoutCallback.onReceiveValue(null);
                        }
                        break;
                    case 401:
                        System.out.println("SDK登出失败");
                        break;
                    case 201:

                        Log.e("wocao", "LoginResult  failed");
                        break;
                    // Maps pfUid to openId and pfToken to sign, and adds the pfid from init and
                    // the current device token.
                    case 200:
                        String uid = map.get("pfUid");
                        String token = map.get("pfToken");

                        Log.e("wocao", "LoginResult  uid = " + uid);
                        System.out.println("登录成功  uid = " + uid);

                        try {
                            JSONObject loginResult = new JSONObject();
                            loginResult.put("openId", uid);
                            loginResult.put("sign", token);
                            loginResult.put("pfid", pfid);
                            loginResult.put("deviceToken", deviceToken);
                            loginCallback.onReceiveValue(loginResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Finishes the activity and then ends the whole process, so nothing after this
                    // case runs.
                    case 500:
                        mActivity.finish();
                        System.exit(0);
                        break;
                    case 300:
                    case 301:
                    case 307:
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * A null callback leaves the previously stored one in place, which is what lets the replay
     * from the init listener reach the game's original callback.
     */
    @Override
    public void Login(JSONObject obj, ValueCallback<JSONObject> callback) {
        hasCallLogin = true;
        if (callback != null) {
            loginCallback = callback;
        }
        if (!isInitSuc) return;

        Log.e("wocao", "Login ");
        System.out.println("登录接口 BELSANO.login");

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BELSANO.getInstance().login();
            }
        });
    }

    /**
     * Copies role fields from the game's JSON into the map the SDK expects, with roleId used as
     * cpUid too. Any missing key throws JSONException, which is caught, so nothing is submitted.
     */
    @Override
    public void getUserInfo(final JSONObject jsonObj) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> roleInfo = new HashMap<>();
                try {
                    roleInfo.put("serverId", jsonObj.getString("serverId"));//服务器id
                    roleInfo.put("serverName", jsonObj.getString("serverName"));//服务器名

                    roleInfo.put("roleId", jsonObj.getString("roleId"));//角色id
                    roleInfo.put("roleName", jsonObj.getString("roleName"));//角色名

                    roleInfo.put("cpUid", jsonObj.getString("roleId"));//cp唯一id
                    roleInfo.put("roleLevel", jsonObj.getString("roleLevel"));//角色等级


                    // A roleCTime of "0" becomes an empty create time, and any other number is
                    // kept as its digits, so "12345" stays "12345".
                    long time = Long.valueOf(jsonObj.getString("roleCTime"));
                    if (time == 0) {
                        roleInfo.put("roleCreateTime","");//角色创建时间戳
                    } else {
                        roleInfo.put("roleCreateTime",String.valueOf(time));//角色创建时间戳
                    }

                    // Each known callType maps to one submit type. Any other value submits
                    // nothing.
                    switch (jsonObj.getString("callType")) {
                        case "SelectServer":
                            //进入选择服务器界面
                            BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.SELECT_SERVER, roleInfo);
                            break;
                        case "CreateRole":
                            //创建角色完成
                            BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.CREATE_ROLE, roleInfo);
                            break;
                        case "SelectRole"://选择角色进入游戏
                            BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.SELECT_ROLE, roleInfo);
                            break;
                        case "EnterGame"://进入游戏
                            BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.ENTER_GAME, roleInfo);
                            break;
                        case "LevelUp":
                            //角色升级时调用
                            BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.ROLE_LEVELUP, roleInfo);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void PushIcon(JSONObject jsonObject, ValueCallback<JSONObject> valueCallback) {

    }

    @Override
    public void OpenBBS(JSONObject jsonObject, ValueCallback<JSONObject> valueCallback) {

    }

    /**
     * Builds the SDK order on the UI thread. The game's custom field serves as both the order ID
     * and the pass-through extra. The goods count is fixed at 1.
     */
    @Override
    public void Pay(final JSONObject jsonObj, ValueCallback<JSONObject> callback) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NBPayInfo payInfo = new NBPayInfo();
                try {
                    payInfo.setCpOrderId(jsonObj.getString("custom"));//cpOrderId
                    payInfo.setGoodsId(jsonObj.getString("productId"));//商品id
                    payInfo.setGoodsName(jsonObj.getString("productName"));//商品名字
                    payInfo.setGoodsDesc(jsonObj.getString("productDesc"));//商品详细描述
                    // The amount is parsed as an integer and scaled by 100, so a postAmount of "6"
                    // gives 600.
                    payInfo.setOrderAmount(Integer.valueOf(jsonObj.getString("postAmount")) * 100);//商品价格，单位分
                    payInfo.setUnitName(jsonObj.getString("moneyType"));//货币单位
                    payInfo.setGoodsNum(1);//商品数量
                    payInfo.setCpExtra(jsonObj.getString("custom"));//透传字段
                    BELSANO.getInstance().pay(payInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void GetFriendsList(JSONObject jsonObject, ValueCallback<JSONObject> valueCallback) {

    }

    @Override
    public void Share(JSONObject jsonObject, ValueCallback<JSONObject> valueCallback) {
    }

    /**
     * When the SDK reports isExitGame, it calls exit and the callback is not invoked. Otherwise
     * the callback gets null right away.
     */
    @Override
    public void SwitchUser(JSONObject jsonObject, final ValueCallback<JSONObject> callback) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BELSANO.getInstance().isExitGame()) {
                    BELSANO.getInstance().exit();
                } else {
                    callback.onReceiveValue(null);
                }
            }
        });
    }

    /**
     * Replaces the stored logout callback even when the new one is null. The outcome arrives later
     * through the init listener as code 400 or 401.
     */
    @Override
    public void Logout(JSONObject jsonObject, ValueCallback<JSONObject> valueCallback) {
        logoutCallback = valueCallback;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BELSANO.getInstance().logout();
            }
        });
    }

    /**
     * Runs on the caller's thread. A missing adjustEvent key is caught as JSONException, and an
     * empty event name is not forwarded.
     */
    @Override
    public void SendMessageToPlatform(JSONObject jsonObject, ValueCallback<JSONObject> valueCallback) {
        try {
            String adjustEvent = jsonObject.getString("adjustEvent");
            if(!adjustEvent.equals("")){
                BELSANO.getInstance().AdjustEvent(adjustEvent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called directly on the caller's thread, not posted to the UI thread.
     */
    @Override
    public void showSetMenu() {
        BELSANO.getInstance().showSetMenu();
    }



    /**
     * Opens the given url with an ACTION_VIEW intent from the activity. A missing url key is
     * caught and nothing is started.
     */
    @Override
    public void sendToDesktop(JSONObject jsonObject) {

        try {
            String url = jsonObject.getString("url");
            BELSANO.mLog("", "url:   " + url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private String getExpansionMainPath() {
        return "";
    }

    private String getExpansionPatchPath() {
        return "";
    }

}
