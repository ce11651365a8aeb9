// Stand-in for the Google sign-in client: gives the sign-in intent (nothing answers it; the
// run or test delivers the result to onActivityResult with request code 996), and sign-out /
// revoke complete at once.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Clears nothing; the real client forgets the signed-in account.
     */
    public Task<Void> signOut() {
        return Task.completed(null);
    }

    public Task<Void> revokeAccess() {
        return Task.completed(null);
    }
}
