/*
 * Static helpers for filling request parameters and signing them. They cover the app version, the
 * channel id from manifest meta-data, a timestamp, device identifiers, a per-process UUID,
 * key-sorted maps and an HmacMD5 hex digest. There are also helpers to hide the keyboard and to
 * download an image while blocking. Each device lookup catches its exceptions, such as a missing
 * permission, and falls back to "", so callers get a non-null string.
 */
package com.belsano.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's small helpers: logging, app and device fields for the common request parameters, the
 * request signature, the keyboard and image download.
 */
public class NBUtils {

    private static final String TAG = "NBUtils";
    /**
     * Generated once when the class loads. Every getUUID call in this process returns the same
     * value, and a new process gets a new one.
     */
    private static final String UUID_ONCE = UUID.randomUUID().toString();

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null. It is mapped to "", the same as the failure case.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The channel id, from the application's meta-data "CHID"; "" when there is none.
     */
    public static String getCHID(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. get returns Object because
            // Android parses a numeric meta-data value as a number, hence the toString.
            Object chid = info.metaData == null ? null : info.metaData.get("CHID");
            return chid == null ? "" : chid.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBundleID(Context context) {
        return context.getPackageName();
    }

    public static long currentTimeStampSec() {
        // Integer division truncates, e.g. 12345999 ms gives 12345 s.
        return System.currentTimeMillis() / 1000;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImei1(Context context) {
        try {
            // A SecurityException thrown without the phone-state permission is caught and turned
            // into "". Slot 0 is the first SIM and slot 1 the second.
            return orEmpty(telephony(context).getImei(0));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei2(Context context) {
        try {
            return orEmpty(telephony(context).getImei(1));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneNumber(Context context) {
        try {
            return orEmpty(telephony(context).getLine1Number());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMeid(Context context) {
        try {
            return orEmpty(telephony(context).getMeid());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUa(Context context) {
        return orEmpty(System.getProperty("http.agent"));
    }

    public static String getMAC(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null connection info, or any exception from the lookup, ends in the catch and
            // returns "".
            return orEmpty(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * One random id for the life of the process.
     */
    public static String getUUID() {
        return UUID_ONCE;
    }

    public static String getAndroidId(Context context) {
        try {
            return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        // Returns a new TreeMap copy ordered by the natural String order of its keys, e.g. {b=2,
        // a=1} iterates as a then b. A null key in the input makes the copy throw.
        return new TreeMap<String, String>(map);
    }

    /**
     * HmacMD5 of data with key, as lower-case hex; "" when the key is empty or the digest fails.
     */
    public static String HmacMd5(String data, String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            // Each byte is masked to 0..255 before formatting, so a negative byte still prints as
            // two hex digits, e.g. (byte)-1 gives ff. MD5's 16 bytes give 32 characters.
            for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void hiddenKeyboard(Context context) {
        // Finding the focused view needs an Activity; any other Context is ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Downloads and decodes an image; null when it can't be had.
     */
    public static Bitmap returnBitMap(String url) {
        // This is a blocking network call. On the main thread Android throws
        // NetworkOnMainThreadException, which the catch turns into null.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            log(TAG, "returnBitMap:" + e);
            return null;
        }
    }
}
