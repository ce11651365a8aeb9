/*
 * Drives the launched game with scripted commands through play and checks views found by id name.
 * The menu test reads rows rebuilt from the list's adapter, the WebView's last loaded URL and each
 * row's red badge as rows are picked. The button test follows the floating button among the
 * decor's children through hide, show, stop, start, logout and destroy, each step building on the
 * state the one before left.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsano.manifest.R;

import org.junit.Test;

import ui.anew.com.myfloatview.HuChiFloatView;

/** The side menu from the system parameters, and the floating button through the activity's life. */
public class SideMenuTest extends GameCase {

    @Test
    public void sideMenuListsTheSystemItemsAndOpensTheirPages() throws Exception {
        launch();
        play("call com.belsano.main.BELSANO.startMM", "call com.belsano.main.BELSANO.startMM");
        ListView list = (ListView) player.find("mm_ListV");
        WebView page = (WebView) player.find("mm_WebV");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("客服", ((TextView) row(list, 2).findViewById(R.id.mm_TextV)).getText().toString());
        // Before any row is picked, the page shows the notice page and row 1 carries a badge.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/menu/notice.html"));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.mm_ImageRed).getVisibility());

        play("item mm_ListV 1");
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/menu/events.html"));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.mm_ImageRed).getVisibility());
        // Picking row 1 cleared only its own badge, and row 0 keeps its badge.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.mm_ImageRed).getVisibility());

        // the customer-service entry (kefu_i 2) with no customer-service app key shows its page
        play("item mm_ListV 2");
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/menu/kefu.html"));
    }

    @Test
    public void floatingButtonFollowsTheActivity() throws Exception {
        launch();
        ViewGroup decor = (ViewGroup) activity().getWindow().getDecorView();
        HuChiFloatView button = floatingButton(decor);
        assertNotNull(button);
        play("call com.belsano.main.BELSANO.GoneReg");
        assertEquals(View.GONE, button.getVisibility());
        play("call com.belsano.main.BELSANO.visibleReg");
        assertEquals(View.VISIBLE, button.getVisibility());

        Instrumentation system = new Instrumentation();
        system.callActivityOnStop(activity());
        // Stopping takes the button out of the decor, and starting puts the very same instance
        // back.
        assertNull(floatingButton(decor));
        system.callActivityOnStart(activity());
        assertSame(button, floatingButton(decor));

        play("LP_Logout {}");
        // After logout the button is gone; the next start adds one again, checked only for
        // presence, and destroy removes it.
        assertNull(floatingButton(decor));
        system.callActivityOnStart(activity());
        assertNotNull(floatingButton(decor));
        system.callActivityOnDestroy(activity());
        assertNull(floatingButton(decor));
    }

    /**
     * A null convertView makes the adapter build a fresh row, so it shows the adapter's current
     * state rather than a recycled on-screen view.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The first floating-button child of the decor, or null when none is attached, which the test
     * reads as removed.
     */
    private static HuChiFloatView floatingButton(ViewGroup decor) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof HuChiFloatView) {
                return (HuChiFloatView) decor.getChildAt(i);
            }
        }
        return null;
    }
}
