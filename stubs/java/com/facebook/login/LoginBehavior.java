// Stand-in for Facebook's login behaviour choice (only the web dialog is asked for).
package com.facebook.login;

public enum LoginBehavior {
    WEB_ONLY
}
