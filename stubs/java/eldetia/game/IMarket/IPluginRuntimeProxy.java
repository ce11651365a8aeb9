// Stand-in for the game engine's runtime proxy interface: the methods com.alvador.ro.RuntimeProxy
// implements, which the engine and the platform bridge (MarketCM) call.
package eldetia.game.IMarket;

import android.os.Bundle;
import android.webkit.ValueCallback;

import org.json.JSONObject;

public interface IPluginRuntimeProxy {
    boolean getHasCallLogin();

    boolean laya_set_value(String key, Object value);

    Object laya_get_value(String key);

    Object laya_invoke_Method(String method, Bundle extraData);

    void laya_stop_game_engine();

    void SetLogoutCallback(ValueCallback<JSONObject> logoutCallback);

    void Init();

    void Login(JSONObject obj, ValueCallback<JSONObject> callback);

    void getUserInfo(JSONObject jsonObj);

    void PushIcon(JSONObject jsonObj, ValueCallback<JSONObject> callback);

    void OpenBBS(JSONObject jsonObj, ValueCallback<JSONObject> callback);

    void Pay(JSONObject jsonObj, ValueCallback<JSONObject> callback);

    void GetFriendsList(JSONObject jsonObj, ValueCallback<JSONObject> callback);

    void Share(JSONObject jsonObj, ValueCallback<JSONObject> callback);

    void SwitchUser(JSONObject jsonObj, ValueCallback<JSONObject> callback);

    void Logout(JSONObject jsonObj, ValueCallback<JSONObject> callback);

    void SendMessageToPlatform(JSONObject jsonObj, ValueCallback<JSONObject> callback);

    void showSetMenu();

    void sendToDesktop(JSONObject jsonObj);
}
