/*
 * Adapts the Laya platform interface to the game's runtime proxy. Each supported LP_ call parses
 * its JSON argument where needed, forwards it to GameEngine's runtime proxy and relays the proxy's
 * asynchronous reply to the matching LayaPlatformCallback method. Init reports success at once. If
 * an argument cannot be parsed, the error is only printed and no callback is sent, so the caller
 * receives no reply. Lifecycle hooks and many platform features do nothing or return fixed values.
 */
package eldetia.game.Market;

import android.content.Context;
import android.content.Intent;
import android.webkit.ValueCallback;

import eldetia.game.PlatformInterface.LayaPlatformCallback;
import eldetia.game.PlatformInterface.LayaPlatformInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketCM implements LayaPlatformInterface {

    @Override
    public void LP_Init(Context context) {

        // Init finishes at once and reports 0 to the callback without contacting the runtime
        // proxy.
        LayaPlatformCallback.GetInstance().LP_InitCallback(0);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void LP_onCreate(Context context) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void LP_onPause(String args) {
    }

    @Override
    public void LP_RefreshToken(String args) {

    }

    @Override
    public void LP_onResume(Context context) {

    }

    @Override
    public void LP_OnDestroy() {
    }

    @Override
    public void LP_onRestart(Context context) {

    }

    @Override
    public void LP_onStop(Context context) {

    }

    @Override
    public void LP_Login(final String args) {
        // Login sends the proxy a null argument, and the JSON reply is passed on unchanged as its
        // string form.
        GameEngine.getInstance().getRuntimeProxy().Login(null, new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject value) {
                LayaPlatformCallback.GetInstance().LP_LoginCallback(value.toString());
            }
        });
    }

    @Override
    public void LP_Logout(final String args) {
        GameEngine.getInstance().getRuntimeProxy().Logout(new JSONObject(), new ValueCallback<JSONObject>() {

            @Override
            public void onReceiveValue(JSONObject value) {
                // The logout reply is discarded, and the callback always gets an empty string.
                LayaPlatformCallback.GetInstance().LP_onLogoutCallback("");
            }

        });
    }

    @Override
    public void LP_CZ(String args) {
        // args must be a JSON object string; if parsing fails, the error is printed and no pay
        // callback fires.
        JSONObject obj;
        try {
            obj = new JSONObject(args);
            GameEngine.getInstance().getRuntimeProxy().Pay(obj, new ValueCallback<JSONObject>() {

                @Override
                public void onReceiveValue(JSONObject value) {
                    try {
                        // Reshapes the reply so that status becomes result and msg becomes desc:
                        // {status:0,msg:"ok"} gives {"result":0,"desc":"ok"}. A reply missing
                        // either key throws JSONException, and then no callback is sent.
                        int status = value.getInt("status");
                        JSONObject czResult = new JSONObject();
                        czResult.put("result", status);
                        czResult.put("desc", value.getString("msg"));
                        LayaPlatformCallback.GetInstance().LP_onCZCallback(czResult.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void LP_getUserInfo(String args) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(args);
            // No callback is passed here, so this method itself produces no LayaPlatformCallback
            // reply.
            GameEngine.getInstance().getRuntimeProxy().getUserInfo(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void LP_authorize(String args) {
        // Registers a logout callback on the proxy; each time it fires, the authorize callback
        // gets an empty string.
        GameEngine.getInstance().getRuntimeProxy().SetLogoutCallback(new ValueCallback<JSONObject>() {

            @Override
            public void onReceiveValue(JSONObject value) {
                LayaPlatformCallback.GetInstance().LP_onAuthorizeCallback("");
            }

        });
    }

    @Override
    public void LP_enterShareAndFeed(String args) {
        JSONObject eventArgs;
        try {
            eventArgs = new JSONObject(args);
            // The share reply is passed on unchanged as a string; unparsable args send nothing.
            GameEngine.getInstance().getRuntimeProxy().Share(eventArgs, new ValueCallback<JSONObject>() {

                @Override
                public void onReceiveValue(JSONObject value) {
                    LayaPlatformCallback.GetInstance().LP_ShareAndFeedCallback(value.toString());
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Boolean LP_onExit(String args) {
        // Always returns null, so this market gives callers no exit decision.
        return null;
    }

    @Override
    public void LP_sendMessageToPlatform(String msg) {
        JSONObject eventArgs;
        try {
            eventArgs = new JSONObject(msg);
            // Same pattern as sharing: parse msg, forward it, and relay the raw reply to the
            // send-message callback.
            GameEngine.getInstance().getRuntimeProxy().SendMessageToPlatform(eventArgs, new ValueCallback<JSONObject>() {

                @Override
                public void onReceiveValue(JSONObject value) {
                    LayaPlatformCallback.GetInstance().LP_SendMessageToPlatformCallback(value.toString());
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void LP_enterAccountMgr(String args) {
    }

    @Override
    public void LP_enterFeedback(String args) {
    }

    @Override
    public void LP_setMarketValue(String key, String value) {
    }

    @Override
    public String LP_getMarketValue(String key) {

        // Nothing is stored, since setMarketValue ignores its input, so every key reads as null.
        return null;
    }

    @Override
    public void LP_getAvailableLoginType(String args) {

    }

    @Override
    public void LP_sendToDesktop(String args) {
        JSONObject eventArgs;
        try {
            eventArgs = new JSONObject(args);
            GameEngine.getInstance().getRuntimeProxy().sendToDesktop(eventArgs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int LP_canSendToDesktop(String args) {
        // Always reports 0, even though LP_sendToDesktop does forward requests to the proxy.
        return 0;
    }

    @Override
    public void LP_buyProps(String msg) {

    }

    @Override
    public void LP_enterInvite(String args) {
    }

    @Override
    public void LP_setCZInfo(String args) {

    }

    @Override
    public void LP_SwitchUser(final String args) {
        // The switch-user reply is discarded, and the callback always gets an empty string.
        GameEngine.getInstance().getRuntimeProxy().SwitchUser(null, new ValueCallback<JSONObject>() {

            @Override
            public void onReceiveValue(JSONObject value) {
                LayaPlatformCallback.GetInstance().LP_SwitchUserCallback("");
            }

        });

    }

    @Override
    public void LP_onGameEvent(String msg) {

    }

    @Override
    public void LP_LeavePlatform(String args) {
    }

    @Override
    public void LP_EnterPlatform(String args) {
        try{
            // Any exception from opening the settings menu is swallowed with no log and no
            // callback.
            GameEngine.getInstance().getRuntimeProxy().showSetMenu();
        }
        catch (Exception e){

        }
    }

    @Override
    public void LP_openTopicCircle(String msg) {

    }

    @Override
    public void LP_enterBBS(String msg) {

    }

    @Override
    public void LP_getGameFriends(String args) {
    }
}
