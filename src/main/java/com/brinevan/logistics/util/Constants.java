/*
 * Holds app-wide constants in plain static fields: Handler message codes, SharedPreferences key
 * names, broadcast action strings, activity request codes and user-facing error texts. Config
 * reads several of these keys through PrefsUtils to fill request URLs, including the token, driver
 * user id, transport-unit id and push token. The key strings are the stored identities, so
 * renaming a value makes data saved under the old string unreachable.
 */
package com.brinevan.logistics.util;

public class Constants {

    // Handler消息码
    public static final int HAND_GET_DATA_SUCCESS = 1001;
    public static final int HAND_GET_DATA_FAIL = 1002;
    public static final int HAND_TOCKEN_TIMEOUT = 1005;
    /**
     * The small message codes take the distinct values 0 through 7, and the HAND_ codes use 1001,
     * 1002 and 1005, so one Handler can switch over all of them without overlap.
     */
    public static final int UPLOAD_IMG_SUCCESS = 6;
    public static final int UPLOAD_IMG_FAIL = 7;
    public static final int MSG_NOTIFY_UPDATE_CONTINUE = 5;
    public static final int MSG_NOTIFY_UPDATE = 0;
    public static final int MSG_NET_ERROR = 1;
    public static final int MSG_EXCEPTION = 2;
    public static final int MSG_NOTIFY_RELOAD = 3;
    public static final int MSG_NET_NOT_CONNECTED = 4;

    // 检查更新
    public static final String PREFERENCES_UPDATE_VERSION = "com.brinevan.logistics.updateVersion";
    /**
     * These update keys share the "com.brinevan.logistics." prefix with the session keys below, so
     * each suffix must stay unique within the preferences file that stores them.
     */
    public static final String PREFERENCES_UPDATE_VERSION_NAME = "com.brinevan.logistics.updateVersionName";
    public static final String PREFERENCES_UPDATE_VERSION_URL = "com.brinevan.logistics.updateVersionUrl";
    public static final String PREFERENCES_ISUPDATED = "com.brinevan.logistics.isUpdated";
    public static final String PREFERENCES_SHOWUPDATED = "com.brinevan.logistics.showUpdated";

    // SharedPreferences
    public static final String USER_SHARED_PREFERENCES = "com.brinevan.logistics.userSession";
    // 存储用户名
    public static final String USER_NAME = "com.brinevan.logistics.user.name";
    // 存储密码
    public static final String USER_PASSWORD = "com.brinevan.logistics.password";
    // 存储电话号码
    public static final String USER_CELLPHONE = "com.brinevan.logistics.cellphone";
    // 存储是否已经登陆
    public static final String USER_IS_LOGIN = "com.brinevan.logistics.isLogin";
    // 存储保存密码的状态
    public static final String USER_SAVEPASSWORD = "com.brinevan.logistics.savepassword";
    /**
     * Kept apart from USER_IS_LOGIN, so the driver login state and the other login state are
     * stored and read independently.
     */
    public static final String DRIVER_USER_IS_LOGIN = "com.brinevan.logistics.driverisLogin";
    public static final String USER_MOBILE = "com.brinevan.logistics.user.mobile";
    // 存储用户的类型
    public static final String USER_TYPE = "com.brinevan.logistics.type";
    // 存储用户ID
    public static final String DRIVER_PREFERENCES_USER_ID = "com.brinevan.logistics.driveruserId";
    //存储用户姓名
    public static final String DRIVER_PREFERENCES_USER_NAME = "com.brinevan.logistics.driverusername";
    public static final String USER_IDENTITY = "com.brinevan.logistics.user_identity";
    /**
     * PREFERENCES_USER_ID is a separate key from DRIVER_PREFERENCES_USER_ID; Config builds its
     * userId parameters only from the driver key.
     */
    public static final String PREFERENCES_USER_ID = "com.brinevan.logistics.userId";
    public static final String PREFERENCES_MEMBER_ID = "com.brinevan.logistics.memberId";
    /**
     * Read by both Config header builders; for non-login URLs a missing value gives an empty token
     * parameter in getURL_header and the text "null" in getURL_headerUpLoad.
     */
    public static final String PREFERENCES_TOKEN = "com.brinevan.logistics.token";
    public static final String PREFERENCES_Car_Id = "com.brinevan.logistics.carid";
    //存储运输单位编号
    public static final String DRIVER_PREFERENCES_TRANS_ID = "com.brinevan.logistics.transId";
    //存储运输单位名称
    public static final String DRIVER_PREFERENCES_TRANS_NAME = "com.brinevan.logistics.transName";

      //缓存用户
    public static final String CACHE_USER_NAME="com.brinevan.brinevan.bgjxh.cache.user.name";
    //缓存用户火车
    public static final String CACHE_USER_TRAIN="com.brinevan.brinevan.bgjxh.cache.user.train";
    //缓存用户吨位
    public static final String CACHE_USER_WEIGHT="com.brinevan.brinevan.bgjxh.cache.user.weight";
    //缓存用户停发时间
    public static final String CACHE_WORK_TIME="com.brinevan.brinevan.bgjxh.cache.work.time";
    //缓存用车车牌
    public static final String CACHE_CAR_LIST="com.brinevan.brinevan.bgjxh.car_list";
    //缓存订单列表
    public static final String ORDER_LIST="com.brinevan.brinevan.bgjxh.order_list";
    //缓存出车类型
    public static final String CACHE_WORK_TYPE="com.brinevan.brinevan.bgjxh.cache.user.work.type";
    /* 时间 */
    public static final String USER_time = "com.brinevan.logistics.time";

    /* 纬度 */
    public static final String USER_latitude = "com.brinevan.logistics.latitude";
    /* 经度 */
    public static final String USER_longitude = "com.brinevan.logistics.longitude";

    // 定位时是否需要继续定位
    public static final String USER_SUBMITFREC = "com.brinevan.logistics.submitfrec";

    public static final String PREFERENCES_PUSH_ISPUSH = "com.brinevan.logistics.isPush";
    /**
     * Its stored value is appended as the pushtoken parameter of the login URL.
     */
    public static final String PREFERENCES_PUSHTOKEN = "com.brinevan.logistics.pushToken";
    // 定位结束广播
    public static final String BATCHLOCATION_STOP = "com.brinevan.location.bact.location.stop";
    // 地理围栏广播
    public static final String BROADCAST_DLWL = "com.brinevan.location.apis.geofencedemo.broadcast";
    /**
     * Action strings use mixed prefixes ("location" and "logistics"), so senders and receivers
     * must use these exact constants rather than retyped text.
     */
    public static final String BROADCAST_FINISH_ACTIVITY = "com.brinevan.location.broadcast.finish.activity";
    public static final String BROADCAST_REFRESH_LOCATION = "com.brinevan.logistics.broadcast.refresh.location";
    public static final String BROADCAST_REFRESH_TASK_LIST = "com.brinevan.location.refresh.task.list";
    public static final String BROADCAST_REFRESH = "com.brinevan.logistics.broadcast.refresh";
    public static final String BROADCAST_TRADE_PATH = "com.brinevan.logistics.broadcast.tradepath";
    public static final String BROADCAST_QUITE = "com.brinevan.order.quite";
    public static final String TIRE_CURRENT_TIME = "com.brinevan.siji.now.time";
    public static final String TIRE_OWNER_TIME = "com.brinevan.chezhu.now.time";
    public static final String TIRE_BROWSE_TIME = "com.brinevan.liulan.now.time";
    public static final String BROADCAST_GRABORDER_SUBMIT = "com.brinevan.logistics.broadcast.grabordersubmit";

    public static final String CITY_VERSION = "com.brinevan.logistics.city_verison";
    /**
     * Marks whether the welcome screen has already been shown.
     */
    public static final String PREFERENCES_WELCOME_FALST = "com.brinevan.logistics.iswelcome";// welcome是否显示过
    public static final String LOGIN_ACTIVITY_EXTRA = "com.brinevan.logistics.loginExtra";
    public static final String MAIN_ACTIVITY_EXTRA = "com.brinevan.logistics.mainExtra";
    // 欢迎页面引导
    public static final String ADD_GUIDE_INTERFACE = "com.brinevan.logistics.addcapa_guide";
    public static final String GUIDE_INTERFACE_FALSE = "com.brinevan.logistics.duide_interface";

    /** 返回标识 **/
    public final static int LOGIN_ACTIVITY_REQUEST = 2000;
    /**
     * Request codes 2000 and 2001 differ from DLWL_BJ (1000), so result handling can tell them
     * apart.
     */
    public final static int WELCOME_ACTIVITY_REQUEST = 2001;

    /**
     * 定位返回码
     */
    public static final int DLWL_BJ = 1000;

    public static final String APP_ID_WX = "YOUR_WX_APP_ID";
    public static final String APP_ID_QQ = "YOUR_QQ_APP_ID";

    // 返回码
    public static String DATA_OK = "SUCCESS!";
    /**
     * These texts are non-final statics, so any code can reassign them at runtime, and every later
     * reader then sees the new text.
     */
    public static String DATA_ERR = "服务器数据异常";
    public static String CONN_TIMEOUT = "连接超时";
    public static String UNKNOWN_HOST = "未知的域名";
    public static String IO_ERR = "网络异常,请检查当前网络是否已连接";
    public static String EXCEPTION_ERR = "未知的异常";
    public static String NET_NOT_CONNECTED = "网络未连接，请连接网络";
}
