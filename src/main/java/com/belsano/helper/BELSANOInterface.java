/*
 * Declares the calls a game makes on the SDK: setup with a result listener, login, role reports,
 * payment, logout, account switching, exit and phone binding. It then lists hooks that mirror the
 * Android activity lifecycle, so the host activity can forward its own callbacks. Results reach
 * the game through the NBResult listener passed in.
 */
package com.belsano.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Map;

/**
 * What the game calls on the SDK.
 */
public interface BELSANOInterface {

    void registerListener(Context context, NBResult listener);

    void init(Context context, NBResult listener);

    void login();

    void submitServerAndRole(NBServerRoleSubmitTypes type, Map<String, String> roleInfo);

    void pay(NBPayInfo payInfo);

    void logout();

    void switchAccount();

    boolean isExitGame();

    void exit();

    void bindPhone();

    void onStart();

    void onRestart();

    void onPause();

    void onResume();

    void onStop();

    void onDestory();

    void finish();

    void onNewIntent(Intent intent);

    void onAttachedToWindow();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(boolean hasFocus);

    void onSaveInstanceState(Bundle outState);
}
