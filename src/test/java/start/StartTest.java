/*
 * Plays a guest login by sending LP_Login and then tapping checkBox, isOk, guestLoginBtn and
 * dialogYES in that order. It then checks that the first LP_LoginCallback carries the SDK's uid as
 * openId, its pfid, and a non-empty sign.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsano.main.NB;

import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends GameCase {

    @Test
    public void guestLoginReachesTheGame() throws Exception {
        launch();
        assertTrue(NB.getInstance().isInited());
        play("LP_Login {}", "tap checkBox", "tap isOk", "tap guestLoginBtn", "tap dialogYES");
        JSONObject login = new JSONObject(callbacks("LP_LoginCallback").get(0));
        assertEquals(NB.getInstance().getPFUid(), login.getString("openId"));
        assertFalse(login.getString("sign").isEmpty());
        assertEquals(NB.getInstance().getPFid(), login.getString("pfid"));
    }
}
