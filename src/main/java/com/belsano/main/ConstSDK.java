package com.belsano.main;

/**
 * SDK常量配置（后台更新配置变量）
 */
class ConstSDK {

    //!!! 以下为SDK常量配置区域

    //提交给NBSDK的渠道标识
    protected static String PF_KEY_TO_BELSANO = "google-kr";
    //是否退出游戏
    protected static final boolean EXIT_GAME = false;
    //是否显示闪屏
    protected static boolean SPLASH_SCREEN = false;
    //闪屏停留时长，单位毫秒
    protected static final int SPLASH_DELAY_TIME = 2 * 1000;
    //google支付回调接口
    protected static final String GOOGLE_PAY_CHECK_URL = "/pf/google/go-notify";
    //是否开启google的Log支付信息输出
    protected static boolean GOOGLE_PAY_LOG_OPEN = false;
    //google支付Base64公钥
    protected static String GOOGLE_PAY_BASE64_KEY = "";
    //google登录WebClientId
    protected static String GOOGLE_LOGIN_WEB_CLIENT_ID = "";

}
