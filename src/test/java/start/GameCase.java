/*
 * Gives each Robolectric test a fresh game. Before every test it makes sure one server process is
 * running for the whole JVM, then drops the SDK's cached singletons and clears every recorded list
 * so nothing carries over from an earlier test. A test calls launch first, which sets player;
 * activity() and play() both dereference it. Afterwards the test reads back what reached the game:
 * callbacks and openId read the recorded platform callbacks, recordResults the SDK results, and
 * serverLog the server output.
 */
package start;

import android.app.Activity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.adjust.sdk.Adjust;
import com.belsano.helper.NBResult;
import com.belsano.main.BELSANO;
import com.facebook.ProfileTracker;

import eldetia.game.PlatformInterface.LayaPlatformCallback;
import eldetia.game.browser.ConchJNI;

/**
 * A game run as the start plays it: the server stand-in (one for the whole test run), a fresh SDK,
 * MainActivity launched, steps played, and what reached the game read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class GameCase {

    /**
     * Null until launch runs, so activity() and play() throw a NullPointerException if called
     * before it.
     */
    protected Player player;

    @Before
    public void resetSdk() throws Exception {
        // Starts the server before the singletons are reset; after the first test this call
        // returns at once.
        startServer();
        // For each class, every field declared with the class's own type is set to null, which
        // drops a cached instance. The null target passed to set means these fields are expected
        // to be static. Fields of any other type keep their values.
        for (String singleton : new String[]{"com.belsano.main.BELSANO", "com.belsano.main.NB", "com.belsano.main.Passport",
                "com.belsano.main.NBHTTP", "com.belsano.helper.NBLoading", "com.alvador.ro.ImageHandler",
                "ui.anew.com.myfloatview.HuChiFloatingManager"}) {
            for (Field field : Class.forName(singleton).getDeclaredFields()) {
                if (field.getType().getName().equals(singleton)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The Facebook stand-in keeps its profile trackers in a static list: drop those of earlier SDKs.
        Field trackers = ProfileTracker.class.getDeclaredField("sTrackers");
        trackers.setAccessible(true);
        ((List<?>) trackers.get(null)).clear();
        // Clears the JS-loaded flag and the three recorded lists, so assertions only see what this
        // test caused.
        com.alvador.ro.JSBridge.hasJSLoaded = false;
        LayaPlatformCallback.RECORDED.clear();
        ConchJNI.RECORDED.clear();
        Adjust.TRACKED.clear();
    }

    /**
     * Runs at most once per JVM. It is synchronized, and the nohttp.baseUrl property serves as the
     * "already started" flag.
     */
    private static synchronized void startServer() throws Exception {
        if (System.getProperty("nohttp.baseUrl") != null) {
            return;
        }
        int port;
        // Port 0 asks the OS for any free port. The probe socket is closed again before the server
        // binds that port.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File log = File.createTempFile("server", ".log");
        // Runs the server as its own java process, launched from the source file. Its stdout and
        // stderr both go into the temporary log.
        Process server = new ProcessBuilder("java", "stubs/server/StubServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(log).start();
        // Kills the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 200 times with 50 ms between tries, roughly 10 s. If no connection ever
        // succeeds, the loop just ends and the properties are set anyway.
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        System.setProperty("start.serverLog", log.getPath());
        System.setProperty("nohttp.baseUrl", "http://127.0.0.1:" + port);
    }

    /** Launches the game and lets init finish. */
    protected Player launch() throws Exception {
        player = Player.launch();
        return player;
    }

    protected Activity activity() {
        return player.activity();
    }

    /** Plays the steps, one a line, letting the app settle after each. */
    protected void play(String... steps) throws Exception {
        for (String step : steps) {
            player.step(step);
            player.settle();
        }
    }

    /** The callbacks that reached the game whose name starts so, in order. */
    protected static List<String> callbacks(String name) {
        List<String> found = new ArrayList<String>();
        synchronized (LayaPlatformCallback.RECORDED) {
            for (String line : LayaPlatformCallback.RECORDED) {
                if (line.startsWith(name)) {
                    // Keeps what follows the prefix, trimmed. For example, "LP_LoginCallback
                    // {...}" becomes "{...}". Because this is a prefix match, the name "LP_Login"
                    // would also pick up LP_LoginCallback lines.
                    found.add(line.substring(name.length()).trim());
                }
            }
        }
        return found;
    }

    /** The openId of the game's login callback with this index. */
    protected static String openId(int login) throws Exception {
        // The index counts login callbacks in order since the test began. It throws if there are
        // fewer callbacks than that, or if the JSON has no openId.
        return new JSONObject(callbacks("LP_LoginCallback").get(login)).getString("openId");
    }

    /**
     * Records each result the SDK hands the game's listener (the one init registered) as
     * "code {fields}" and passes it on; an exit (500) is recorded only, keeping the JVM.
     */
    protected static List<String> recordResults() throws Exception {
        final List<String> results = new ArrayList<String>();
        Field field = BELSANO.class.getDeclaredField("sGameNBResult");
        field.setAccessible(true);
        // This is the listener init stored, so recordResults must run after launch. Without it,
        // game is null and every code other than 500 would throw when passed on.
        final NBResult game = (NBResult) field.get(null);
        field.set(null, new NBResult() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                // A TreeMap sorts the keys, so the text is stable, for example "300
                // {cpOrderId=cp-ali}".
                results.add(code + " " + new TreeMap<String, String>(data));
                if (code != 500) {
                    game.onResult(code, data);
                }
            }
        });
        return results;
    }

    /** The server's output so far. */
    protected static String serverLog() throws Exception {
        // Reads the whole log on every call. Tests save its length as a mark and take
        // substring(mark) to see only what came later.
        return new String(Files.readAllBytes(Paths.get(System.getProperty("start.serverLog"))), "UTF-8");
    }
}
