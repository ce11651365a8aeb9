// Stand-in for Facebook's LoginManager: the outcome of the next login is chosen by a run or a
// test (setNextLogin / setNextLoginFailure) and used once. A login sets the current AccessToken
// and Profile to the chosen account (or null) and tells the ProfileTrackers; with nothing chosen
// the login fails. logOut clears both.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    private static String sNextId;
    private static String sNextToken;

    private LoginBehavior mLoginBehavior = LoginBehavior.WEB_ONLY;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /** The next login succeeds as this Facebook user with this access token. */
    public static synchronized void setNextLogin(String id, String token) {
        sNextId = id;
        sNextToken = token;
    }

    /** The next login fails. */
    public static synchronized void setNextLoginFailure() {
        sNextId = null;
        sNextToken = null;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        mLoginBehavior = loginBehavior;
        return this;
    }

    /**
     * The permissions are ignored.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String id;
        String token;
        synchronized (LoginManager.class) {
            id = sNextId;
            token = sNextToken;
            sNextId = null;
            sNextToken = null;
        }
        // Finishes at once on the caller's thread; the real manager opens a login screen and
        // reports through the activity result.
        if (id != null) {
            AccessToken.setCurrentAccessToken(new AccessToken(token, id));
            Profile.setCurrentProfile(new Profile(id));
        } else {
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
