// Stand-in for Facebook's Profile: the current profile, set by the LoginManager stand-in; each
// setting tells the live ProfileTrackers, as the real profile change notification does.
package com.facebook;

public class Profile {
    private static Profile sCurrent;

    private final String mId;

    public Profile(String id) {
        mId = id;
    }

    public static synchronized Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = sCurrent;
            sCurrent = profile;
        }
        // Notifies even when unchanged; the real SDK notifies only on change.
        ProfileTracker.notifyAll(old, profile);
    }

    public String getId() {
        return mId;
    }
}
