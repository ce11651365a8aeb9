/*
 * Launches with the server address pointing where init cannot reach the servers, then asks to log
 * in. Init stays unfinished, no SDK dialog is showing and the game gets no login callback. The
 * real address is restored in finally, because later tests and startServer's once-only check both
 * read that property.
 */
package start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alvador.ro.MainActivity;
import com.belsano.main.NB;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NBTest extends GameCase {

    @Test
    public void initFailsWhenTheServersCannotBeReachedAndLoginWaits() throws Exception {
        String server = System.getProperty("nohttp.baseUrl");
        System.setProperty("nohttp.baseUrl", "http://127.0.0.1:9");
        try {
            launch();
            play("LP_Login {}");
        } finally {
            System.setProperty("nohttp.baseUrl", server);
        }
        assertFalse(NB.getInstance().isInited());
        ((MainActivity) activity()).onActivityResult(1, Activity.RESULT_CANCELED, null); // before Facebook init made its manager
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.getClass().getName().startsWith("com.belsano")));
        assertTrue(callbacks("LP_LoginCallback").isEmpty());
    }
}
