/*
 * Holds the SDK-wide settings as static fields of a package-private class, so only code in
 * com.belsano.main reads them. NBHTTP uses the HTTP debug flag, pool size and timeouts when it
 * builds its NoHttp queues. Request code joins the API_ paths onto API_HOST and the EVENT_ paths
 * onto EVENT_HOST. The fields that are not final (DEBUG, LANDSCAPE_GAME, OPEN_POP, GAME_ID,
 * GAME_KEY) can be reassigned at runtime. GAME_ID goes into every common request parameter set and
 * into the bind-phone URL. GAME_KEY is the HmacMd5 key used for request signatures.
 */
package com.belsano.main;

/**
 * SDK常量配置（后台更新配置变量）
 */
class ConstNB {

    /**
     * !!!  以下为常量区
     */

    /**
     * 是否为调试模式（开启后公共请求参数中会附带debug标记）
     * 【注意】务必在发布前设置为【关闭】状态
     */
    protected static boolean DEBUG = false;
    //是否为横屏游戏
    protected static boolean LANDSCAPE_GAME = false;
    //是否开启弹出
    protected static boolean OPEN_POP = false;

    /**
     * 【注意】务必在发布前设置为关闭状态
     */
    protected static final boolean HTTP_DEBUG = false;


    //HTTP请求线程池大小
    protected static final int HTTP_THREAD_POOL_SIZE = 10;
    //NoHTTP请求链接超时，15秒
    protected static final int HTTP_CONNECT_TIMEOUT = 15 * 1000;
    //NoHTTP请求服务器响应超时，30秒
    protected static final int HTTP_READ_TIMEOUT = 30 * 1000;




    //游戏上线系列操作提交间隔时长，单位毫秒，2分钟
    protected static final long GAME_ONLINE_INTERVAL = 2 * 60 * 1000;
    //游戏上线统计启动倒计时，单位毫秒，2秒
    protected static final int GAME_ONLINE_DELAY = 2 * 1000;
    //游戏校验失败的最大次数
    protected static final int GAME_CHECK_MAX_FAILED_NUM = 3;
    //NBSDK版本号
    protected static final String VERSION = "3.8.5";
    //*自设API
    //NBSDK域名
    protected static final String API_HOST = "https://api.sdk-host.example";

    //游戏校验接口（逻辑为 API_HOST + API_GAME_CHECK）
    protected static final String API_GAME_CHECK = "/game/check";
    /**
     * Like every API_ path here, this starts with a slash because it is appended directly to
     * API_HOST, and API_HOST has no trailing slash.
     */
    protected static final String API_SYS = "/platform/game/sys-param";
    /**
     * Forms the full address only as API_HOST + this path; the path is never used on its own.
     */
    protected static final String API_USER_LOGIN = "/user/login";
    /**
     * Follows the same joining rule as the paths above it, so renaming the host never requires
     * touching these values.
     */
    protected static final String API_REAL_AUTH = "/user/real-auth";

    //NBSDK后台支付请求接口，请勿擅自更改
    protected static final String API_PAY_ORDER = "/pay/order";
    //NBSDK后台请求微信订单信息接口
    protected static final String API_PAY_WEIXIN_ORDER = "/pf/weixin/order-info";
    //NBSDK后台请求支付宝页面链接接口
    protected static final String API_PAY_ALIPAY_WEB = "/pf/alipay-new/";




    //获取验证码
    protected static final String API_BIND_PHONE_GET_CODE = "/bonusmission/get-auth-code";
    //无界面绑定手机
    protected static final String API_BIND_PHONE_NO_VIEW = "/bonusmission/bind-mobile";
    //弹框绑定手机校验，
    protected static final String API_BIND_PHONE_CHECK = "/bonusmission/check";
    //有界面绑定手机
    protected static final String API_BIND_PHONE_WEB= "/bonusmission/index";

    //统计域名
    protected static final String EVENT_HOST = "https://stat.sdk-host.example";
    //统计：设备启动
    protected static final String EVENT_DEVICE_START_URI = "/belsano/device-start";
    //统计：游戏在线
    protected static final String EVENT_GAME_ONLINE_URI = "/belsano/game-online";
    //统计：区服角色
    protected static final String EVENT_SERVER_ROLE_URI = "/belsano/server-role";
    //统计：用户登录
    protected static final String EVENT_USER_LOGIN_URI = "/belsano/user-login";
    //统计：用户登出
    protected static final String EVENT_USER_LOGOUT_URI = "/belsano/user-logout";


    //*NBSDK游戏唯一标识
    protected static String GAME_ID = "";
    //*NBSDK签名密钥（签名验证）
    protected static String GAME_KEY = "";

}
