// Stand-in for Facebook's ProfileTracker: tracking starts on construction; each change of the
// current Profile is passed to onCurrentProfileChanged.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> sTrackers = new CopyOnWriteArrayList<ProfileTracker>();

    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    /**
     * Unlike the real tracker, this one has no stopTracking, so it stays registered.
     */
    public void startTracking() {
        if (!sTrackers.contains(this)) {
            sTrackers.add(this);
        }
    }

    static void notifyAll(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : sTrackers) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
