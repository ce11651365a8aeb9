// Stand-in for Facebook's CallbackManager: the login outcome reaches the app through
// ProfileTracker here, so activity results are not its to handle.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false; the real manager dispatches results to callbacks.
                    return false;
                }
            };
        }
    }
}
