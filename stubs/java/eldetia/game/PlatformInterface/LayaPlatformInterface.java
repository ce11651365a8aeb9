// Stand-in for the game engine's platform interface: the methods the platform bridge
// eldetia.game.Market.MarketCM implements, which the game's script calls.
package eldetia.game.PlatformInterface;

import android.content.Context;
import android.content.Intent;

public interface LayaPlatformInterface {
    void LP_Init(Context context);

    void onNewIntent(Intent intent);

    void LP_onCreate(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void LP_onPause(String args);

    void LP_RefreshToken(String args);

    void LP_onResume(Context context);

    void LP_OnDestroy();

    void LP_onRestart(Context context);

    void LP_onStop(Context context);

    void LP_Login(String args);

    void LP_Logout(String args);

    void LP_CZ(String args);

    void LP_getUserInfo(String args);

    void LP_authorize(String args);

    void LP_enterShareAndFeed(String args);

    Boolean LP_onExit(String args);

    void LP_sendMessageToPlatform(String msg);

    void LP_enterAccountMgr(String args);

    void LP_enterFeedback(String args);

    void LP_setMarketValue(String key, String value);

    String LP_getMarketValue(String key);

    void LP_getAvailableLoginType(String args);

    void LP_sendToDesktop(String args);

    int LP_canSendToDesktop(String args);

    void LP_buyProps(String msg);

    void LP_enterInvite(String args);

    void LP_setCZInfo(String args);

    void LP_SwitchUser(String args);

    void LP_onGameEvent(String msg);

    void LP_LeavePlatform(String args);

    void LP_EnterPlatform(String args);

    void LP_openTopicCircle(String msg);

    void LP_enterBBS(String msg);

    void LP_getGameFriends(String args);
}
