/*
 * Drives MainActivity through startup. It checks the SDK init, that the game URL carries the
 * advertising id as deviceId, and the first splash. It then checks the progress splash that
 * appears two seconds in unless the game reports it has loaded, and how JSBridge calls drive that
 * splash. It also covers screen dimming after a period without touch, and how pause, resume, stop
 * and restart reach the floating view and, once logged in, the game's JS.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvador.ro.MainActivity;
import com.alvador.ro.Splash2Dialog;
import com.alvador.ro.SplashDialog;
import com.belsano.main.BELSANOApplication;
import com.belsano.main.NB;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import eldetia.game.Market.GameEngine;
import eldetia.game.browser.ConchJNI;
import ui.anew.com.myfloatview.HuChiFloatView;

/**
 * The start with its splashes, the splash bridge, the dimming, the lifecycle.
 */
public class LaunchTest extends GameCase {

    /**
     * Returns null whenever no progress splash was ever created.
     */
    private SplashDialog splash() {
        return ((MainActivity) activity()).getSplashDialog();
    }

    @Test
    public void startInitsTheSdkAndSkipsTheProgressSplashWhenTheGameHasLoaded() throws Exception {
        launch();
        assertTrue(NB.getInstance().isInited());
        assertFalse(NB.getInstance().getPFid().isEmpty());
        // The "&" after the id shows that more query parameters follow deviceId.
        assertTrue(GameEngine.getInstance().getOption("gameUrl").contains("deviceId=" + BELSANOApplication.advertising + "&"));
        Splash2Dialog first = (Splash2Dialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Loading 100 counts as the game having loaded. Two seconds later the first splash is gone
        // and no progress splash was made.
        play("call com.alvador.ro.JSBridge.loading 100", "wait 2000");
        assertFalse(first.isShowing());
        assertNull(splash());
    }

    @Test
    public void anActivityClosedWithinTheFirstTwoSecondsGetsNoProgressSplash() throws Exception {
        launch();
        activity().finish();
        play("wait 2000");
        assertNull(splash());
    }

    @Test
    public void theGameDrivesTheProgressSplash() throws Exception {
        launch();
        // With no load report, the progress splash appears once two seconds have passed.
        play("wait 2000");
        SplashDialog splash = splash();
        assertTrue(splash.isShowing());
        // Neither a progress of 50 nor showing the text info closes the splash; only hideSplash
        // does.
        play("call com.alvador.ro.JSBridge.loading 50", "call com.alvador.ro.JSBridge.showTextInfo true", "wait 2000");
        assertTrue(splash.isShowing());
        play("call com.alvador.ro.JSBridge.hideSplash", "wait 2000");
        assertFalse(splash.isShowing());
    }

    /**
     * Returns whether the activity consumed an ACTION_DOWN at (10, 10).
     */
    private boolean touch() {
        long now = SystemClock.uptimeMillis();
        return activity().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void aTouchRestoresTheDimmedScreenWithoutReachingTheGame() throws Exception {
        launch();
        // An array, so the anonymous listener can change the count.
        final int[] reached = {0};
        GameEngine.getInstance().game_plugin_get_view().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                reached[0] += event.getAction() == MotionEvent.ACTION_DOWN ? 1 : 0;
                return true;
            }
        });
        // This first touch restarts the idle countdown and reaches the game, so reached becomes 1.
        touch();
        // At 179 s brightness is still negative, meaning the window default. At 180 s it is set to
        // 1/255.
        play("wait 179000");
        assertTrue(activity().getWindow().getAttributes().screenBrightness < 0);
        play("wait 1000");
        assertEquals(1 / 255f, activity().getWindow().getAttributes().screenBrightness, 0f);
        // A touch on the dimmed screen returns false, never reaches the game view, and restores
        // the brightness.
        assertFalse(touch());
        assertEquals(1, reached[0]);
        assertTrue(activity().getWindow().getAttributes().screenBrightness < 0);
        touch();
        assertEquals(2, reached[0]);
    }

    /**
     * Looks for the floating view only among the direct children of the decor view.
     */
    private boolean floatShown() {
        ViewGroup decor = (ViewGroup) activity().getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof HuChiFloatView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void lifecycleReachesTheSdkAndAfterLoginTheGame() throws Exception {
        launch();
        Activity activity = activity();
        Instrumentation lifecycle = ShadowInstrumentation.getInstrumentation();
        lifecycle.callActivityOnPause(activity);
        lifecycle.callActivityOnResume(activity);
        // A pause and resume before login send nothing to the game's JS.
        assertTrue(ConchJNI.RECORDED.isEmpty());
        play("LP_Login {}", "tap checkBox", "tap isOk", "tap guestLoginBtn", "tap dialogYES");
        lifecycle.callActivityOnPause(activity);
        lifecycle.callActivityOnStop(activity);
        // The floating view is removed on stop and comes back on start.
        assertFalse(floatShown());
        lifecycle.callActivityOnRestart(activity);
        lifecycle.callActivityOnStart(activity);
        assertTrue(floatShown());
        lifecycle.callActivityOnResume(activity);
        // Only the pause and resume after login reach the JS, in that order.
        assertEquals("[RunJS Hummingbird.WindowMgr.getInstance().onPause();, RunJS Hummingbird.WindowMgr.getInstance().onResume();]",
                ConchJNI.RECORDED.toString());
    }
}
