/*
 * Holds the fixed host and request paths of the passport service, together with the preference
 * file names and storage keys used by the account code in this package. Each request URL is built
 * by appending a path to SDK_HOST, as PassportAutoLogin does with LOGIN_URI and PassportEditPwd
 * does with the two reset-pass paths. The class is package-private and its fields are protected
 * static final, so they are read only from inside com.belsano.main.
 */
package com.belsano.main;

/**
 * 用户中心
 */

class PassportConst {

    protected static final String SDK_HOST = "https://passport-sdk.example";

    protected static final String REGISTER_URI = "/passport/user/register";
    protected static final String GUEST_REGISTER_URI = "/passport/user/register-guest";
    protected static final String QUICK_REGISTER_URI = "/passport/user/register-quick";
    protected static final String LOGIN_URI = "/passport/user/login";
    protected static final String THIRD_REGISTER_URI = "/passport/user/register-third";
    protected static final String UDID_USERS_URI = "/passport/user/udid-users";
    protected static final String PHONE_CODE = "/passport/mobile/sendcode";
    protected static final String PHONE_CODE_VERIFY = "/passport/mobile/verify";
    protected static final String EMAIL_CODE = "/passport/email/sendcode";
    protected static final String EMAIL_CODE_VERIFY = "/passport/email/verify";
    protected static final String EDIT_PWD_URI = "/passport/user/edit-password";
    protected static final String EDIT_PWD_URI_PHONE = "/passport/mobile/reset-pass";
    protected static final String EDIT_PWD_URI_EMAIL = "/passport/email/reset-pass";
    protected static final String PHONE_FAST_LOGIN = "/passport/mobile/smslogin";
    protected static final String IS_BIND = "/passport/user/is-bind";
    protected static final String PHONE_BIND = "/passport/mobile/bind";
    protected static final String USER_CANCEL = "/passport/user/cancel";

    /**
     * The only path here outside the passport prefix.
     */
    protected static final String GAME_KEFU = "/platform/game/kefu";

    //preferences文件名
    protected static final String SECURE_PREFERENCES_FILE = "newnbsdk.passport.xml";

    //账号密码的preferences文件名
    protected static final String SECURE_PREFERENCES_PWD_FILE = "newnbsdk.passport.pwd.xml";
    //token的preferences文件名
    protected static final String SECURE_PREFERENCES_TOKEN = "newnbsdk.passport.token.xml";

    /**
     * Storage keys; nothing in these constants ties a key to one of the preference files above.
     */
    protected static final String KEY_LAST_USERNAME = "BELSANO_PASSPORT_LAST_USERNAME";
    protected static final String KEY_LOGIN_TOKEN = "BELSANO_PASSPORT_LOGIN_TOKEN";
    protected static final String KEY_ALL_LOGIN_USERS = "BELSANO_PASSPORT_ALL_LOGIN_USERS";
}
