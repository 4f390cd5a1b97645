/*
 * Builds the query-string URLs the app sends to its backend, and posts the fuel-card requests
 * itself. Hosts are picked once from environmentFlag when the class loads. Every instance URL
 * builder starts from getURL_header or getURL_headerUpLoad, which add the request id, current
 * time, OS type, version and stored token. The builder then appends parameters read through
 * PrefsUtils or passed in. The static fuel methods put their fields into a JSON body on a map
 * seeded by getMap and hand it to MyOkHttpClient with the caller's Callback. Until setVersion is
 * called, version is null and is appended as the text "null".
 */
package com.brinevan.logistics.util;

import android.content.Context;

import com.brinevan.driversec.net.MyOkHttpClient;
import com.brinevan.driversec.net.RequestData;

import java.util.HashMap;

import okhttp3.Callback;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class Config {

    /**
     * 环境标识：1表示正式环境，其他表示测试环境
     */
    public static int environmentFlag = 1;

    public static final String CITY_ORIGINAL_VERSION = "0";

    /**
     * Each domain pair takes the first host when environmentFlag is 1 and the second for any other
     * value.
     */
    public static final String PIC_DOMAIN = environmentFlag == 1 ? "http://static.steel-portal.example/www/uploadfile"
            : "http://dev.steel-portal.example/ttlp";

    public static final String Read_DOMAIN = environmentFlag == 1 ? "http://www.steel-portal.example/lp"
            : "http://www.logisoft.example/ttlp";

    public static final String DOWNLOAD_DOMAIN = environmentFlag == 1 ? "http://bgapp.logisoft.example/logisoft-bgjxhv2/"
            : "http://203.0.113.10:18084/logisoft-bgjxh/";

    /**
     * DOMAIN has no trailing slash, unlike DOWNLOAD_DOMAIN, so the header builders can append
     * "/app" or "/appPhoto" directly.
     */
    public static final String DOMAIN = environmentFlag == 1 ? "http://bgapp.logisoft.example/logisoft-bgjxhv2"
            : "http://203.0.113.10:18084/logisoft-bgjxh";

    /**
     * SysId标记
     */
    public static String sys_id = "BGJXH";
    /**
     * 油卡拼接URl
     */
    public static String OIL_PATH_URL = environmentFlag == 1 ? "http://wx.steel-portal.example/logisoft-eSSP/"
            : "http://www.logisoft.example/logisoft-eSSP/";

    /**
     * Built once at class initialization from the sys_id value at that time, so later changes to
     * sys_id or OIL_PATH_URL do not reach it.
     */
    public static String OIL_LIST_URL = OIL_PATH_URL + "driverOrderList.htm?sysId=" + sys_id;

    /**
     * OIL_PATH_URL already ends with a slash, so callers pass a relative part; for example,
     * "app?requestid=ScanCode" yields the base followed directly by that text.
     */
    public static String get_oil_pathUrl(String url) {
        return OIL_PATH_URL + url;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        Config.version = version;
    }

    /**
     * Shared by every URL this class builds, since both header builders read it.
     */
    private static String version;
    private static Config sInstance;

    private Config() {

    }

    /**
     * Creates the instance on first use and returns it afterwards; it holds no fields of its own,
     * and its methods read only static and stored values.
     */
    public static Config getInstance() {
        if (sInstance == null) {
            synchronized (Config.class) {
                sInstance = new Config();
            }
        }
        return sInstance;
    }

    /**
     * For "Login" no token segment is added; otherwise the stored token is appended, or an empty
     * "&token=" when none is stored. For example, "CarsList" with token "abc" gives DOMAIN +
     * "/app?requestid=CarsList&timestamp=<ms>&ostype=1&version=<version>&token=abc&toProjectId=80".
     * Values are concatenated without URL encoding.
     */
    private String getURL_header(String requestid) {
        String token = "";
        if (!requestid.equals("Login")) {
            token = PrefsUtils.getInstance().getValueFromKey(Constants.PREFERENCES_TOKEN);
            if (token == null) {
                token = "&token=";
            } else {
                token = "&token=" + token;
            }
        }
        return DOMAIN + "/app?requestid=" + requestid + "&timestamp=" + System.currentTimeMillis()
                + "&ostype=1&version=" + version + token + "&toProjectId=80";
    }

    /**
     * Used for requests that carry a photo: the path is "/appPhoto", and the token segment is
     * added whatever the request id; a missing token is appended as "null".
     */
    private String getURL_headerUpLoad(String requestid) {
        String token = PrefsUtils.getInstance().getValueFromKey(Constants.PREFERENCES_TOKEN);
        return DOMAIN + "/appPhoto?requestid=" + requestid + "&timestamp=" + System.currentTimeMillis()
                + "&ostype=1&version=" + version + "&token=" + token + "&toProjectId=80";
    }

    /**
     * Returns only a fragment for appending to a header; memberId comes from the stored
     * transport-unit id, not from PREFERENCES_MEMBER_ID.
     */
    public String getURL_MemberUserIds() {
        return "&memberId=" + PrefsUtils.getInstance().getValueFromKey(Constants.DRIVER_PREFERENCES_TRANS_ID) + "&userId="
                + PrefsUtils.getInstance().getValueFromKey(Constants.DRIVER_PREFERENCES_USER_ID);
    }

    public String getURL_Type() {
        return "&type=9";
    }

    /**
     * The login header has no token. Only the username goes through Tools.EncodetoGBK; the
     * password, machine code and stored push token are appended as given.
     */
    public String getURL_login(String username, String password,String machineCode) {
        return getURL_header("Login") + "&username=" + Tools.EncodetoGBK(username) + "&password="
                + password + "&machineCode=" + machineCode+
                "&pushtoken="+PrefsUtils.getInstance().getValueFromKey(Constants.PREFERENCES_PUSHTOKEN);
    }

    /** 登出 */
    public String getURL_loginout() {
        // This and the plain builders below share one shape: the header for their request id, then
        // the userId stored under DRIVER_PREFERENCES_USER_ID, then any caller values appended
        // unencoded.
        return getURL_header("LoginOut") + "&userId="
                + PrefsUtils.getInstance().getValueFromKey(Constants.DRIVER_PREFERENCES_USER_ID);
    }

    /** 修改密码 */
    public String getURL_updPassword(String oldPassword, String newPassword) {
        return getURL_header("ChangePassword") + "&userId="
                + PrefsUtils.getInstance().getValueFromKey(Constants.DRIVER_PREFERENCES_USER_ID) + "&oldPassword="
                + oldPassword + "&newPassword=" + newPassword;
    }

    /** 我的指令汇总 */
    public String getURL_instructionsList() {
        return getURL_header("QueryInstructionsList") + "&userId="
                + PrefsUtils.getInstance().getValueFromKey(Constants.DRIVER_PREFERENCES_USER_ID);
    }

    /** 我的基本信息 */
    public String getURL_userInfo() {
        return getURL_header("PersonalInfo") + "&userId="
                + PrefsUtils.getInstance().getValueFromKey(Constants.DRIVER_PREFERENCES_USER_ID);
    }

    /** 出车*/
    public String getURL_commuting(String type) {
        return getURL_header("Commuting") + "&userId="
                + PrefsUtils.getInstance().getValueFromKey(Constants.DRIVER_PREFERENCES_USER_ID)+
                "&type="+type;
    }
    /** 车辆列表 */
    public String getURL_carlist() {
        return getURL_header("CarsList") + "&userId="
                + PrefsUtils.getInstance().getValueFromKey(Constants.DRIVER_PREFERENCES_USER_ID);
    }
    /** 我的任务列表 */
    public String getURL_tasklist() {
        return getURL_header("QueryMyTaskList") + "&userId="
                + PrefsUtils.getInstance().getValueFromKey(Constants.DRIVER_PREFERENCES_USER_ID);
    }
    /** 查询出库信息列表 */
    public String getURL_searchlist(String page,String size) {
        // page and size are strings appended exactly as passed, so the caller decides their
        // numbering and limits.
        return getURL_header("OutputInfo") + "&userId="
                + PrefsUtils.getInstance().getValueFromKey(Constants.DRIVER_PREFERENCES_USER_ID)+
                "&page="+page+"&size="+size;
    }

    /**
     * 确认接单
     */
    public String getURL_ReceiveOrder(String instructionId,String vehicleNumber ,String vehicleId) {
        return getURL_header("SureOrders") + "&userId="
                + PrefsUtils.getInstance().getValueFromKey(Constants.DRIVER_PREFERENCES_USER_ID)+
                "&instructionId="+instructionId+"&vehicleNumber="+vehicleNumber+"&vehicleId="+vehicleId;
    }
    
    /**
     * 上传卸货照片
     */
    public String getURL_SignPic(String taskId,String weight) {
        // Same request id and parameters as getURL_Sign, but built on the "/appPhoto" header for
        // the photo upload.
        return getURL_headerUpLoad("Sign") + "&userId="
                + PrefsUtils.getInstance().getValueFromKey(Constants.DRIVER_PREFERENCES_USER_ID)+
                "&taskId="+taskId+"&weight="+weight;
    }
    
    /**
     * 上传卸货数据
     */
    public String getURL_Sign(String taskId,String weight) {
        return getURL_header("Sign") + "&userId="
                + PrefsUtils.getInstance().getValueFromKey(Constants.DRIVER_PREFERENCES_USER_ID)+
                "&taskId="+taskId+"&weight="+weight;
    }
    /**
     * 请求油卡地址
     */
    public static void requestOil(String guid,String userId,String userName,
            String userMobile,String vehicleNum,String transId,String transName,Callback callback, Context context) {
        // Only the request id is in the query string; ostype, sys_id and every caller field travel
        // in the JSON body along with deviceTime from getMap.
        String getUrl = get_oil_pathUrl("app?requestid=ScanCode");
        RequestData requestData = new RequestData(context, "ScanCode");
        HashMap<String, String> map = getMap();
        map.put("requestid", "ScanCode");
        map.put("ostype", "1");
        map.put("sys_id", sys_id);
        map.put("guid", guid);
        map.put("userId", userId);
        map.put("user_name",userName);
        map.put("user_mobile",userMobile);
        map.put("plate_number", vehicleNum);
        map.put("trans_id",transId);
        map.put("trans_name", transName);
        // JSON keys are the map keys, so the server sees snake_case names such as plate_number
        // rather than the parameter names.
        JSONObject json = new JSONObject(map);
        RequestBody requestBody = requestData.setBody(json.toString());
        MyOkHttpClient.startPostRequest(getUrl, callback, requestBody);
    }
    
    /**
     * 提交加油信息
     */
    public static void requestAddOil(String userId, String userName, String userMobile, String vehicleNum, String transId,
            String transName, String goodsId, String storeId, String storeName,
            String oilType, String oilTypeName, String volume, Callback callback, Context context) {
        String getUrl = get_oil_pathUrl("app?requestid=Registration");
        // Unlike requestOil, this request repeats ostype and sys_id in the query and adds its own
        // timestamp, separate from deviceTime in the body.
        getUrl += ("&ostype=1&sys_id=" + sys_id + "&timestamp=" + System.currentTimeMillis());
        RequestData requestData = new RequestData(context, "Registration");
        HashMap<String, String> map = getMap();
        map.put("requestid", "Registration");
        map.put("ostype", "1");
        map.put("sys_id", sys_id);
        map.put("goods_id", goodsId);
        map.put("store_id", storeId);
        map.put("store_name", storeName);
        // The volume argument is sent under the key "weight".
        map.put("weight", volume);
        map.put("userId", userId);
        map.put("user_name",userName);
        map.put("user_mobile",userMobile);
        map.put("plate_number", vehicleNum);
        map.put("trans_id",transId);
        map.put("trans_name", transName);
        map.put("oil_type_name", oilTypeName);
        map.put("oil_type", oilType);
        JSONObject json = new JSONObject(map);
        RequestBody requestBody = requestData.setBody(json.toString());
        MyOkHttpClient.startPostRequest(getUrl, callback, requestBody);
    }
    /**
     * 提交加油信息（带照片）
     */
    public static void requestAddOil(String userId, String userName, String userMobile, String vehicleNum, String transId,
            String transName, String goodsId, String storeId, String storeName,
            String oilType, String oilTypeName, String volume, byte[] imageUrl, Callback callback, Context context) {
        // Same fields as the overload without a photo, posted to the "appPhoto" path.
        String getUrl = get_oil_pathUrl("appPhoto?requestid=Registration");
        getUrl += ("&ostype=1&sys_id=" + sys_id + "&timestamp=" + System.currentTimeMillis());
        RequestData requestData = new RequestData(context, "Registration");
        HashMap<String, String> map = getMap();
        map.put("requestid", "Registration");
        map.put("ostype", "1");
        map.put("sys_id", sys_id);
        map.put("goods_id", goodsId);
        map.put("store_id", storeId);
        map.put("store_name", storeName);
        map.put("weight", volume);
        map.put("userId", userId);
        map.put("user_name",userName);
        map.put("user_mobile",userMobile);
        map.put("plate_number", vehicleNum);
        map.put("trans_id",transId);
        map.put("trans_name", transName);
        map.put("oil_type_name", oilTypeName);
        map.put("oil_type", oilType);
        JSONObject json = new JSONObject(map);
        // setImageBody combines the JSON text with the byte array imageUrl, and is given
        // "Registration" as the request id.
        RequestBody requestBody = requestData.setImageBody(json.toString(), imageUrl, "Registration");
        MyOkHttpClient.startPostRequest(getUrl, callback, requestBody);
    }
    /**
     * Returns a new map on each call, so concurrent requests never share entries; deviceTime is
     * the current epoch milliseconds as decimal text.
     */
    private static HashMap<String, String> getMap(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceTime", System.currentTimeMillis() + "");
        return params;
    }

}
