// Stand-in for Facebook's AccessToken: the current token, set by the LoginManager stand-in on
// login (the account a run or test chose) and cleared on logout.
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Always false; the real token checks its expiry date against now.
     */
    public boolean isExpired() {
        return false;
    }
}
