package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvador.ro.MainActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import eldetia.game.Market.GameEngine;
import eldetia.game.Market.MarketCM;

/**
 * The player of the start: launches MainActivity, plays one step at a time as the game engine and
 * the player would, waits until the app has nothing left to do, and reports what came back.
 */
public class Player {

    private final Activity activity;
    private int toastsSeen = 0;
    private float brightness;
    private final Map<WebView, String> pagesFinished = new WeakHashMap<WebView, String>();

    private Player(Activity activity) {
        this.activity = activity;
        this.brightness = activity.getWindow().getAttributes().screenBrightness;
    }

    /**
     * Launches MainActivity and lets the init chain end.
     */
    public static Player launch() throws Exception {
        Player player = new Player(Robolectric.buildActivity(MainActivity.class).setup().get());
        player.settle();
        return player;
    }

    public Activity activity() {
        return activity;
    }

    public void step(String line) throws Exception {
        if (line.contains("$CODE")) {
            line = line.replace("$CODE", lastCode());
        }
        String[] words = line.split(" +", 2);
        String rest = words.length > 1 ? words[1] : "";
        String word = words[0];
        if (word.startsWith("LP_")) {
            for (Method m : MarketCM.class.getMethods()) {
                if (m.getName().equals(word)) {
                    m.invoke(GameEngine.getInstance().getMarket(), m.getParameterTypes()[0] == String.class ? rest : activity);
                    return;
                }
            }
            System.out.println("  unknown: no MarketCM." + word);
        } else if (word.equals("call")) {
            call(rest);
        } else if (word.equals("tap")) {
            find(rest).performClick();
        } else if (word.equals("type")) {
            String[] idText = rest.split(" ", 2);
            ((TextView) find(idText[0])).setText(idText.length > 1 ? idText[1] : "");
        } else if (word.equals("item")) {
            String[] idPos = rest.split(" +");
            AdapterView<?> list = (AdapterView<?>) find(idPos[0]);
            int position = Integer.parseInt(idPos[1]);
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        } else if (word.equals("back")) {
            View top = topWindow();
            if (top == activity.getWindow().getDecorView()) {
                activity.onBackPressed();
            } else {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else if (word.equals("result")) {
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        } else if (word.equals("web")) {
            String[] idUrl = rest.split(" +");
            WebView web = (WebView) find(idUrl[0]);
            if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, idUrl[1])) {
                web.loadUrl(idUrl[1]);
            }
        } else if (word.equals("touch")) {
            long now = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        } else if (word.equals("activity")) {
            Instrumentation instrumentation = new Instrumentation();
            switch (rest) {
                case "pause": instrumentation.callActivityOnPause(activity); break;
                case "resume": instrumentation.callActivityOnResume(activity); break;
                case "stop": instrumentation.callActivityOnStop(activity); break;
                case "start": instrumentation.callActivityOnStart(activity); break;
                case "restart": instrumentation.callActivityOnRestart(activity); break;
                default: System.out.println("  unknown: activity " + rest);
            }
        } else if (word.equals("wait")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(rest)));
        } else {
            System.out.println("  unknown step, skipped: " + line);
        }
    }

    /**
     * The last SMS or e-mail code in the server's output (the file named by start.serverLog).
     */
    private static String lastCode() throws Exception {
        Matcher m = Pattern.compile("code (\\d+)").matcher(new String(Files.readAllBytes(Paths.get(System.getProperty("start.serverLog"))), "UTF-8"));
        String code = "";
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * call CLASS.METHOD [args]: static, or on CLASS.getInstance(). Context and Activity parameters
     * take the activity; the other parameters take the words given, in order.
     */
    private void call(String rest) throws Exception {
        String[] words = rest.split(" +");
        String target = words[0];
        int dot = target.lastIndexOf('.');
        Class<?> cls = Class.forName(target.substring(0, dot));
        String name = target.substring(dot + 1);
        List<String> args = new ArrayList<String>();
        for (int i = 1; i < words.length; i++) {
            args.add(words[i]);
        }
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Class<?>[] types = m.getParameterTypes();
                int given = 0;
                for (Class<?> t : types) {
                    if (!Context.class.isAssignableFrom(t)) {
                        given++;
                    }
                }
                if (!m.getName().equals(name) || given != args.size()) {
                    continue;
                }
                Object[] values = new Object[types.length];
                int next = 0;
                for (int i = 0; i < types.length; i++) {
                    values[i] = Context.class.isAssignableFrom(types[i]) ? activity : convert(types[i], args.get(next++));
                }
                m.setAccessible(true);
                Object on = null;
                if (!Modifier.isStatic(m.getModifiers())) {
                    Method getInstance = cls.getDeclaredMethod("getInstance");
                    getInstance.setAccessible(true);
                    on = getInstance.invoke(null);
                }
                Object back = m.invoke(on, values);
                if (m.getReturnType() != void.class) {
                    System.out.println("  returned: " + back);
                }
                return;
            }
        }
        System.out.println("  unknown: no " + name + " with " + args.size() + " argument(s) in " + cls.getName());
    }

    private static Object convert(Class<?> type, String word) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(word);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(word);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(word);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(word);
        }
        return word;
    }

    /**
     * Runs the main looper until the app has nothing left to do: no task due and no request of the
     * NoHttp replacement in flight, for a few polls in a row (at most 20 s).
     */
    public void settle() throws Exception {
        int quiet = 0;
        long end = System.currentTimeMillis() + 20000;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            finishPageLoads();
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || com.yanzhenjie.nohttp.rest.RequestQueue.IN_FLIGHT.get() > 0;
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(30);
        }
    }

    /**
     * A WebView here loads nothing, so each page it is sent to is taken as loaded at once: its
     * client hears onPageFinished, as it would when the page had come.
     */
    private void finishPageLoads() throws Exception {
        for (View root : rootViews()) {
            finishPageLoads(root);
        }
    }

    private void finishPageLoads(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.equals(pagesFinished.get(web)) && shadowOf(web).getWebViewClient() != null) {
                pagesFinished.put(web, url);
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishPageLoads(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<View> rootViews() throws Exception {
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<View>((List<View>) views.get(WindowManagerGlobal.getInstance()));
    }

    /**
     * The last visible window added, dialogs and popups before the activity's own window, which
     * always lies under them.
     */
    public View topWindow() throws Exception {
        List<View> roots = rootViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()
                    && ((WindowManager.LayoutParams) root.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                return root;
            }
        }
        return activity.getWindow().getDecorView();
    }

    public View find(String idName) throws Exception {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : topWindow().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on the window on top");
        }
        return view;
    }

    /**
     * What came back since the last report: toasts, intents started, and the window on top with its
     * texts.
     */
    public String report() throws Exception {
        StringBuilder out = new StringBuilder();
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            Field text = Shadow.extract(toasts.get(i)).getClass().getDeclaredField("text");
            text.setAccessible(true);
            out.append("  toast: ").append(text.get(Shadow.extract(toasts.get(i)))).append("\n");
        }
        toastsSeen = toasts.size();
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            out.append("  intent: ").append(started).append("\n");
        }
        float now = activity.getWindow().getAttributes().screenBrightness;
        if (now != brightness) {
            out.append("  screen brightness: ").append(now).append("\n");
            brightness = now;
        }
        View top = topWindow();
        String owner = top == activity.getWindow().getDecorView() ? activity.getClass().getSimpleName() : top.getClass().getSimpleName();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() == top) {
                owner = dialog.getClass().getName().startsWith("android.") ? "Dialog" : dialog.getClass().getSimpleName();
            }
        }
        StringBuilder texts = new StringBuilder();
        texts(top, texts);
        out.append("  on top: ").append(owner).append(texts);
        return out.toString();
    }

    private void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.append(" | ").append(name(view)).append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                out.append(" | ").append(name(view)).append(text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                out.append(" | [").append(i).append("]");
                texts(list.getAdapter().getView(i, null, list), out);
            }
        }
    }

    private static String name(View view) {
        try {
            return view.getId() <= 0 ? "" : view.getResources().getResourceEntryName(view.getId()) + "=";
        } catch (Exception e) {
            return ""; // an id made in code has no name
        }
    }
}
