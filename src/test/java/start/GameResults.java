package start;

import com.belsano.helper.NBResult;
import com.belsano.main.BELSANO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Records each result the SDK hands to the game's listener (the one init registered), as
 * "code {fields}", and passes it on to that listener.
 */
final class GameResults {

    private GameResults() {
    }

    static List<String> record() throws Exception {
        final List<String> results = new ArrayList<String>();
        Field field = BELSANO.class.getDeclaredField("sGameNBResult");
        field.setAccessible(true);
        final NBResult game = (NBResult) field.get(null);
        field.set(null, new NBResult() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                results.add(code + " " + new TreeMap<String, String>(data));
                game.onResult(code, data);
            }
        });
        return results;
    }
}
