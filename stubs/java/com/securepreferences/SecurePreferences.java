// Replacement for com.scottyab:secure-preferences-lib's SecurePreferences: the served library's
// (Context, String) constructor takes a salt, not the file name that Passport passes, so this one
// keeps the values, as they are, in the preferences file of that name.
package com.securepreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SecurePreferences {

    private final SharedPreferences mPrefs;

    public SecurePreferences(Context context, String sharedPrefFilename) {
        mPrefs = context.getSharedPreferences(sharedPrefFilename, Context.MODE_PRIVATE);
    }

    /**
     * Only getString and edit exist; the real class implements all of SharedPreferences.
     */
    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return mPrefs.edit();
    }
}
