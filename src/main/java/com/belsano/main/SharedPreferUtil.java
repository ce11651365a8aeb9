/*
 * Static helpers that read and write strings and string sets in one private preferences file,
 * committing each write synchronously.
 */
package com.belsano.main;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's plain preferences, all in one file.
 */
public class SharedPreferUtil {

    private static final String FILE = "belsano_shared";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getSharedValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * @return a copy that the caller may change and save back
     */
    public static Set<String> getSharedValue(Context context, String key, Set<String> defValue) {
        // The set returned by getStringSet must not be modified, hence the copy; a null defValue
        // with a missing key makes this constructor throw NullPointerException.
        return new HashSet<String>(prefs(context).getStringSet(key, defValue));
    }

    public static boolean saveSharedValue(Context context, String key, String value) {
        // commit blocks until the data is written and returns whether the write succeeded.
        return prefs(context).edit().putString(key, value).commit();
    }

    public static boolean saveSharedValue(Context context, String key, Set<String> value) {
        return prefs(context).edit().putStringSet(key, new HashSet<String>(value)).commit();
    }
}
