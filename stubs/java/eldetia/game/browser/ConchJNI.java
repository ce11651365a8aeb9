// Stand-in for the game engine's JavaScript bridge: no script engine runs here, so each script
// handed to RunJS is recorded (RECORDED, lines "RunJS <script>") and printed with "[js] ".
package eldetia.game.browser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConchJNI {
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

    public static void RunJS(String script) {
        String line = "RunJS " + script;
        RECORDED.add(line);
        System.out.println("[js] " + line);
    }
}
