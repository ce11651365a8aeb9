package start;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: launches MainActivity under Robolectric, then plays SCRIPT (system property
 * start.script), one step a line, and prints what came back after each step. "$SERVER" in a line
 * stands for the server stand-in's base URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Start {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String server = System.getProperty("nohttp.baseUrl", "");
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("start.script")));
        System.out.println("> start MainActivity");
        Player player = Player.launch();
        System.out.println(player.report());
        for (String raw : lines) {
            String line = raw.replace("$SERVER", server).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                player.step(line);
            } catch (Throwable e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("  error: " + cause);
            }
            player.settle();
            System.out.println(player.report());
        }
    }
}
