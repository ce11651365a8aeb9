// Stand-in for the Adjust analytics SDK: nothing is sent; tracked events are kept in TRACKED
// (and printed with "[adjust] ") so the start and tests can see them.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    public static final List<AdjustEvent> TRACKED = Collections.synchronizedList(new ArrayList<AdjustEvent>());

    /**
     * Does nothing here; the real SDK pauses session tracking.
     */
    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void trackEvent(AdjustEvent event) {
        TRACKED.add(event);
        System.out.println("[adjust] trackEvent " + event);
    }
}
