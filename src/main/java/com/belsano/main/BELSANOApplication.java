/*
 * Runs once per process start. It reads a random id saved in private preferences, or on the first
 * run creates and saves one, and sets isFirstStart to match. Code elsewhere reads the two static
 * fields after onCreate.
 */
package com.belsano.main;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The application: keeps the device id sent as udid and in the game URL, and whether this is the
 * app's first start on this device.
 */
public class BELSANOApplication extends Application {

    public static String advertising = "";
    public static boolean isFirstStart = true;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences("belsano_app", MODE_PRIVATE);
        advertising = prefs.getString("advertising", "");
        isFirstStart = advertising.isEmpty();
        if (isFirstStart) {
            advertising = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before onCreate returns.
            prefs.edit().putString("advertising", advertising).commit();
        }
    }
}
