// Stand-in for the game engine's platform callback: what the platform bridge (MarketCM) hands
// back to the game. Each callback is recorded (RECORDED, lines "<name> <argument>") and printed
// with "[game] ".
package eldetia.game.PlatformInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayaPlatformCallback {
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());
    private static LayaPlatformCallback sInstance = new LayaPlatformCallback();

    public static LayaPlatformCallback GetInstance() {
        return sInstance;
    }

    private void record(String name, Object arg) {
        String line = name + " " + arg;
        RECORDED.add(line);
        System.out.println("[game] " + line);
    }

    public void LP_InitCallback(int result) {
        record("LP_InitCallback", result);
    }

    public void LP_LoginCallback(String json) {
        record("LP_LoginCallback", json);
    }

    public void LP_onLogoutCallback(String json) {
        record("LP_onLogoutCallback", json);
    }

    public void LP_onCZCallback(String json) {
        record("LP_onCZCallback", json);
    }

    public void LP_onAuthorizeCallback(String json) {
        record("LP_onAuthorizeCallback", json);
    }

    public void LP_ShareAndFeedCallback(String json) {
        record("LP_ShareAndFeedCallback", json);
    }

    public void LP_SendMessageToPlatformCallback(String json) {
        record("LP_SendMessageToPlatformCallback", json);
    }

    public void LP_SwitchUserCallback(String json) {
        record("LP_SwitchUserCallback", json);
    }
}
