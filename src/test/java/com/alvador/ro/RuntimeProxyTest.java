/*
 * Robolectric tests of RuntimeProxy against a fresh Activity: the value keys, and a Login queued
 * before Init. settle pumps the main looper until network requests and the looper have both been
 * quiet, which lets the asynchronous init and the dialog clicks run to their end.
 */
package com.alvador.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.belsano.main.NB;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import start.GameCase;

/**
 * RuntimeProxy's rules: the engine's keys, and a Login made before init ends.
 */
public class RuntimeProxyTest extends GameCase {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void keysAreMatchedInAnyCaseAndUnknownOnesAnswerNull() {
        RuntimeProxy proxy = new RuntimeProxy(activity);
        // Keys match in any case: CacheDir and cachedir both give the cache directory's parent
        // with a trailing slash, the expansion paths give "", and a near miss gives null.
        String parent = activity.getCacheDir().getParent() + "/";
        assertEquals(parent, proxy.laya_get_value("CacheDir"));
        assertEquals(parent, proxy.laya_get_value("cachedir"));
        assertEquals("", proxy.laya_get_value("EXPANSIONMAINPATH"));
        assertEquals("", proxy.laya_get_value("expansionPatchPath"));
        assertNull(proxy.laya_get_value("CacheDirs"));
    }

    private static void settle() throws InterruptedException {
        // Ends after five quiet polls in a row or after 600 polls, about 18 seconds at 30 ms each;
        // one busy poll resets the count to zero.
        for (int quiet = 0, polls = 0; quiet < 5 && polls < 600; polls++, Thread.sleep(30)) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = RequestQueue.IN_FLIGHT.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    @Test
    public void aLoginBeforeInitEndsIsReplayedWithItsCallback() throws Exception {
        RuntimeProxy proxy = new RuntimeProxy(activity);
        final List<JSONObject> logins = new ArrayList<JSONObject>();
        proxy.Login(null, new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject value) {
                logins.add(value);
            }
        });
        proxy.Init();
        settle();
        // Ids are looked up by name at run time, and each tap is settled before the next dialog is
        // searched.
        for (String id : new String[]{"checkBox", "isOk", "guestLoginBtn", "dialogYES"}) {
            ShadowDialog.getLatestDialog().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
            settle();
        }
        assertEquals(NB.getInstance().getPFUid(), logins.get(0).getString("openId"));
        assertEquals(NB.getInstance().getPFid(), logins.get(0).getString("pfid"));
    }
}
