// Stand-in for Google sign-in: the outcome of the next sign-in is chosen by a run or a test
// (setNextAccount / setNextFailure) and read once when the result comes back; with nothing
// chosen, sign-in fails with status 12501 (cancelled by the user).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount sNextAccount;
    private static int sNextFailure = SIGN_IN_CANCELLED;

    /** The next sign-in succeeds with this account. */
    public static synchronized void setNextAccount(String id, String idToken) {
        sNextAccount = new GoogleSignInAccount(id, idToken);
    }

    /** The next sign-in fails with this status code. */
    public static synchronized void setNextFailure(int statusCode) {
        sNextAccount = null;
        sNextFailure = statusCode;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * The intent is ignored, unlike the real call, which reads the sign-in result from it;
     * getClient likewise ignores its options.
     */
    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = sNextAccount;
        int failure = sNextFailure;
        sNextAccount = null;
        sNextFailure = SIGN_IN_CANCELLED;
        if (account != null) {
            return Task.completed(account);
        }
        return Task.failed(new ApiException(failure));
    }
}
