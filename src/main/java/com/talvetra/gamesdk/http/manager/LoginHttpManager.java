/*
 * Runs the SDK's account HTTP calls: SMS codes, guest, phone, third-party and Momo login, token
 * verification, phone checks, password reset and binding, plus the login-page, floating-window and
 * game-ad switches. Each public method builds a BaseTask subclass and starts it, and that task's
 * executeInBackground calls a private method that posts a form map to a path under baseUrl and
 * parses the JSON reply. Each login path makes two requests: the login reply's token goes to
 * /verify, and the profile from that reply is written into AuthManager. Results reach callers
 * through HttpCallBack in the task's onSuccess or onError. Parsed settings are also kept in
 * Configs, HostConfig, MDKMomo and named SharedPreferences files.
 */
package com.talvetra.gamesdk.http.manager;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.api.AdUtils;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.UpdateInfo;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.DeviceIdUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.AnnouncementWebWindowManeger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class declares no fields of its own, so any state a request leaves behind lives in
 * AuthManager, the static config classes or SharedPreferences, and a later call sees it only
 * through them.
 */
public class LoginHttpManager extends BaseAPI {

    /**
     * Sends the SMS code request on a new raw thread and returns at once. The caller gets no
     * result, and an MDKException from the request is only printed on that thread, so nothing is
     * ever thrown out of this method.
     */
    public void getCode(final String str) throws MDKException {
        (new Thread() {
            @Override
            public void run() {
                try {
                    requestCode(str);
                } catch (MDKException e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Posts only the mobile number; the reply string from requestWithAppId is discarded.
     */
    private void requestCode(String str) throws MDKException {
        String url = baseUrl + "/smscode";
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", str);
        requestWithAppId(url, map);
    }

    public void loginWithGuest(int type, HttpCallBack<MDKPersional> loginListener,
            Activity activity) throws MDKException {
        // The caller picks type; LoginTask.executeInBackground runs loginAsGuest only when type is
        // 3, and other values take the branch that matches them.
        new LoginTask(type, loginListener, activity).executeTaskPool();
    }

    /**
     * The device id read from the file is joined to a fixed suffix and MD5-hashed into "mid". The
     * guest identity therefore stays the same for as long as getDeviceIdFile returns the same
     * string. The reply then goes through exchangeToken like every other login.
     */
    private String loginAsGuest(MDKPersional persional, Activity activity) throws MDKException {
        String url = baseUrl + "/guest";
        Map<String, String> map = new HashMap<String, String>();
        map.put("mid", StringUtils.md5(
                new DeviceIdUtils(activity).getDeviceIdFile() + "MID_SALT_PLACEHOLDER"));
        String resultString = requestWithAppId(url, map);
        return this.exchangeToken(resultString, persional, activity);
    }

    public void loginWithPhone(String mobile, String code, int loginType, HttpCallBack<MDKPersional> loginListener,
            Activity activity) throws MDKException {
        // LoginTask reaches loginByPhone only when loginType is TYPE_PHONE_CODE or TYPE_PHONE_PWD.
        new LoginTask(mobile, code, loginType, loginListener, activity).executeTaskPool();
    }

    /**
     * The code argument doubles as the password. TYPE_PHONE_CODE sends it as "code",
     * TYPE_PHONE_PWD sends it as "password", and any other loginType sends only the mobile and
     * type.
     */
    private String loginByPhone(String mobile, String code, int loginType,
            MDKPersional persional, Activity activity) throws MDKException {
        String url = baseUrl + "/login";
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        if (loginType == MDKConstant.TYPE_PHONE_CODE) {
            map.put("code", code);
        } else if (loginType == MDKConstant.TYPE_PHONE_PWD) {
            map.put("password", code);
        }
        // The form type is "6" whichever way the user logs in by phone, so only the code or
        // password key tells the two variants apart.
        map.put("type", "6");
        String resultStr = requestWithAppId(url, map);
        return this.exchangeToken(resultStr, persional, activity);
    }

    public void loginWithThird(String outhid, String accessToken, int type,
            HttpCallBack<MDKPersional> loginListener, Activity activity) throws MDKException {
        // The five-argument LoginTask constructor stores outhid in its phone field and accessToken
        // in its code field. This is why executeInBackground passes phone and code to loginByThird
        // for types 1 and 8.
        new LoginTask(outhid, accessToken, type, loginListener, activity).executeTaskPool();
    }

    private String loginByThird(String outhid, String accessToken, int type,
            MDKPersional persional, Activity activity) throws MDKException {
        String url = baseUrl + "/login";
        Map<String, String> map = new HashMap<String, String>();
        // For type 8, accessToken is posted as "code" and outhid is dropped. Every other type
        // posts both the oauthID and the accessToken.
        if (type == 8) {
            map.put("code", accessToken);
            map.put("type", "" + type);
        } else {
            map.put("oauthID", outhid);
            map.put("accessToken", accessToken);
            map.put("type", "" + type);
        }
        String resultString = requestWithAppId(url, map);
        return this.exchangeToken(resultString, persional, activity);
    }

    public void loginWithMomo(String momoToken, int type, HttpCallBack<MDKPersional> loginListener,
            Activity activity) throws MDKException {
        MoMoLog.i("loginWithMomo");
        new LoginTask(momoToken, type, loginListener, activity).executeTaskPool();
    }

    /**
     * Type 4 posts the value as "token" and type 5 posts it as "code". Any other type would post
     * only the type, but LoginTask calls this only for 4 and 5.
     */
    private String loginByMomo(String momoToken, int type, MDKPersional persional, Activity activity)
            throws MDKException {
        MoMoLog.i("loginWithMomoClose==");
        String url = baseUrl + "/login";
        Map<String, String> map = new HashMap<String, String>();
        if (type == 4) {
            map.put("token", momoToken);
        } else if (type == 5) {
            map.put("code", momoToken);
        }
        map.put("type", "" + type);
        String resultString = requestWithAppId(url, map);
        return this.exchangeToken(resultString, persional, activity);
    }

    /**
     * Only type 6003 reaches verifyToken. LoginTask.executeInBackground routes every other type elsewhere,
     * since this constructor is shared with the Momo login.
     */
    public void verify(int type, String token, HttpCallBack<MDKPersional> loginListener,
            Activity activity) throws MDKException {
        new LoginTask(token, type, loginListener, activity).executeTaskPool();
    }

    /**
     * Called in two ways: directly by LoginTask for TYPE_VERIFY with a stored token, and as the
     * second step of exchangeToken with a fresh one. Both return the vtoken that applyLoginProfile
     * extracts.
     */
    private String verifyToken(String token, MDKPersional persional, Activity activity)
            throws MDKException {
        String url = baseUrl + "/verify";
        MoMoLog.i("verify");
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        String resultString = requestWithAppId(url, map);
        return this.applyLoginProfile(token, resultString, persional, activity);
    }

    /**
     * Login takes two requests. The login endpoint returns a token, which is then sent to /verify
     * for the profile and vtoken. A missing "token" field becomes an empty string and is still
     * sent. An unparsable response throws an MDKException without calling verify.
     */
    private String exchangeToken(String resultString, MDKPersional persional, Activity activity)
            throws MDKException {
        String vToken = null;
        try {
            JSONObject jsonObject = new JSONObject(resultString);
            String token = jsonObject.optString("token");
            // An MDKException thrown by verifyToken is not a JSONException, so it passes through
            // this catch unchanged and keeps its own error code.
            vToken = this.verifyToken(token, persional, activity);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }
        return vToken;
    }

    /**
     * Fills persional from the "profile" object and then stores the login state in AuthManager.
     * The token saved here is the one sent to /verify, while the vtoken from the reply is kept
     * apart through setVtoken and is also returned. LoginTask passes that return value to the
     * listener as the second argument of doSucess.
     */
    private String applyLoginProfile(String token, String resultString, MDKPersional persional,
            Activity activity) throws MDKException {
        String vToken = null;
        try {
            JSONObject jsonObject = new JSONObject(resultString);
            JSONObject jsonProfile = jsonObject.optJSONObject("profile");
            JsonParser.json2Persional(jsonProfile, persional);
            // A reply with no "vtoken" gives an empty string, which is stored and returned as it
            // is.
            vToken = jsonObject.optString("vtoken");
            MoMoLog.i("从API数据token为token = ***");
            // This must follow json2Persional, because getUserType, getUserId and getName read the
            // fields that call has just filled in.
            AuthManager.getInstance().saveLogin(token, persional.getUserType().getFlag(), activity);
            AuthManager.getInstance().setVtoken(vToken);
            AuthManager.getInstance().setPersional(persional);
            AuthManager.getInstance().saveUserId(persional.getUserId());
            AuthManager.getInstance().saveUserName(persional.getName());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }
        return vToken;
    }

    public void checkPhone(String phone, String code, HttpCallBack<Boolean> callBack,
            Activity activity) throws MDKException {
        new PhoneAuthTask(phone, code, callBack, activity).executeTaskPool();
    }

    /**
     * Returns the reply's "result" flag. A missing flag and an unparsable reply both return false,
     * so the caller can't tell them apart from "not registered". Request failures still surface as
     * MDKException.
     */
    private boolean checkRegistered(String phone, String code)
            throws MDKException {
        String url = baseUrl + "/checkIsRegister";
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phone);
        map.put("code", code);
        String resultString = requestWithAppId(url, map);
        boolean isRegistered = false;
        try {
            JSONObject jsonObject = new JSONObject(resultString);
            isRegistered = jsonObject.optBoolean("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isRegistered;
    }

    public void resetPassWord(String phone, String code, String pwd, int type,
            HttpCallBack<Boolean> callBack, Activity activity) throws MDKException {
        new PhoneAuthTask(phone, code, pwd, type, callBack, activity).executeTaskPool();
    }

    /**
     * Follows the same rules as checkRegistered: false on a missing "result" or on bad JSON, with
     * request errors thrown.
     */
    private boolean resetPassword(String phone, String code, String pwd)
            throws MDKException {
        String url = baseUrl + "/resetpwd";
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phone);
        map.put("code", code);
        map.put("password", pwd);
        String resultString = requestWithAppId(url, map);
        boolean isRegistered = false;
        try {
            JSONObject jsonObject = new JSONObject(resultString);
            isRegistered = jsonObject.optBoolean("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isRegistered;
    }

    public void bind(int type, String phone, String code, HttpCallBack<Boolean> callBack,
            Activity activity) throws MDKException {
        new PhoneAuthTask(type, phone, code, callBack, activity).executeTaskPool();
    }

    /**
     * Unlike the login calls, this uses requestWithToken, so it acts on the account that is
     * already logged in. The return value is "passwdExist", not whether the bind succeeded.
     */
    private boolean bindAccount(String phone, String code, Activity activity)
            throws MDKException {
        String url = baseUrl + "/user/bind";
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phone);
        map.put("code", code);
        String resultString = requestWithToken(url, map);
        boolean passwd = false;
        try {
            JSONObject jsonObject = new JSONObject(resultString);
            passwd = jsonObject.optBoolean("passwdExist");
            JSONObject jsonProfile = jsonObject.optJSONObject("profile");
            MDKPersional persional = new MDKPersional();
            JsonParser.json2Persional(jsonProfile, persional);
            // Keeps the current token and rewrites only the user type flag, taken from the profile
            // the bind reply returns.
            AuthManager.getInstance().saveLogin(AuthManager.getInstance().getToken(),
                    persional.getUserType().getFlag(), activity);
            AuthManager.getInstance().setPersional(persional);

            // Three cases: a non-empty array is stored as its JSON text, an empty array clears the
            // stored value to "", and a missing array leaves whatever was stored before.
            JSONArray jsonArray = jsonObject.optJSONArray("others");
            if(jsonArray!=null) {
                MoMoLog.i("jsonArray= " + jsonArray.toString());
                int length = jsonArray.length();
                MoMoLog.i("length= " + length + "others");
                if (length > 0) {
                    AuthManager.getInstance().setOther(jsonArray.toString(), activity);
                } else {
                    AuthManager.getInstance().setOther("", activity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return passwd;
    }

    /**
     * The context is passed only to the task; the parsing below writes its preferences through
     * SDKKit's context.
     */
    public void getDropzoneSwitchInfo(Context context, HttpCallBack<Object> dropzoneCallBack) {
        new DropzoneTask(context, dropzoneCallBack).executeTaskPool();
    }

    /**
     * Fills the caller's dropzoneMap in place, and nothing is returned. DropzoneTask.onSuccess
     * reads the "dropzone_info" entry set here.
     */
    private void fetchDropzoneSwitch(Map<String, String> dropzoneMap) throws MDKException {
        Map<String, String> map = new HashMap<String, String>();
        String url = baseUrl + "/sdk/switch/dropzone";
        String resultString = requestWithToken(url, map);

        try {
            final JSONObject dataJson = new JSONObject(resultString);
            MoMoLog.json(dataJson.toString());
            // The full reply is stored before the share section is parsed, so the callback gets
            // the raw JSON whether or not "share_info" is present.
            dropzoneMap.put("dropzone_info", dataJson.toString());
            MoMoLog.i("==== 悬浮窗json对象 ========"+dataJson.toString());
            if (dataJson.has("share_info")) {
                final JSONObject shareData = dataJson.optJSONObject("share_info");
                final JSONObject share = shareData.optJSONObject("share");
                int momoSwitch = share.optInt("share_momo");
                int weiboSwitch = share.optInt("share_weibo");
                int wechatSwitch = share.optInt("share_wechat");
                // The share switches go to the "sharemomo" preferences file. A missing switch is
                // stored as 0 because optInt defaults to 0.
                SharedPreferencesUtil
                        .saveValueTOFile(SDKKit.defaultkit().getContext(), "share_momo",
                                momoSwitch, "sharemomo");
                SharedPreferencesUtil
                        .saveValueTOFile(SDKKit.defaultkit().getContext(), "share_weibo",
                                weiboSwitch, "sharemomo");
                SharedPreferencesUtil
                        .saveValueTOFile(SDKKit.defaultkit().getContext(), "share_wechat",
                                wechatSwitch, "sharemomo");
                final JSONObject info = shareData.optJSONObject("info");
                // The same weibo and wechat keys are also written by fetchLoginTypes, but to
                // "other_token". The two copies live in separate files and don't overwrite each
                // other.
                if (info.has("weibo")) {
                    JSONObject weoboJsonObject = info.optJSONObject("weibo");
                    String appkey = weoboJsonObject.optString("app_key");
                    String redirectUrl = weoboJsonObject.optString("url");
                    SharedPreferencesUtil
                            .saveValueTOFile(SDKKit.defaultkit().getContext(), "app_key", appkey,
                                    "sharemomo");
                    SharedPreferencesUtil
                            .saveValueTOFile(SDKKit.defaultkit().getContext(), "url", redirectUrl,
                                    "sharemomo");
                }
                if (info.has("wechat")) {
                    MoMoLog.i("解析微信分享参数");
                    JSONObject wechatJsonObject = info.optJSONObject("wechat");
                    String appid = wechatJsonObject.optString("appid");
                    MoMoLog.i("保存appid = " + appid);
                    SharedPreferencesUtil
                            .saveValueTOFile(SDKKit.defaultkit().getContext(), "key_wechat_a",
                                    appid, "sharemomo");
                }
            }
        } catch (JSONException e) {
            // The failure is reported twice: here to the global login listener, and through the
            // thrown exception to DropzoneTask.onError and its callback.
            MDKMomo.defaultMDKMomo().getLoginListener()
                    .doFailure(e, MDKError.CLIENT_JSONFORMAT);
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }
    }

    /**
     * resultMap and updateInfo belong to the caller and are filled in place by fetchLoginTypes.
     * The callback itself receives only the login type array.
     */
    public void getLoginTypes(Map<String, String> resultMap, UpdateInfo updateInfo,
            HttpCallBack<int[]> callBack, Activity activity) throws MDKException {
        new LoginTypesTask(resultMap, updateInfo, callBack, activity).executeTaskPool();
    }

    /**
     * Parses the pre-login switch reply section by section: login types and display flags, then
     * domain, notice, update info and color scheme. All of them share one try block, so the first
     * missing required field stops the remaining sections.
     */
    private int[] fetchLoginTypes(Map<String, String> resultMap, UpdateInfo updateInfo,
            Activity activity) throws MDKException {

        String url = baseUrl + "/sdk/switch/login-before";
        Map<String, String> map = new HashMap<String, String>();
        // The ticket comes from StringUtils.getStricket and is sent along with the app id.
        map.put("ticket", StringUtils.getStricket());
        String resultJson = requestWithAppId(url, map);

        int[] loginTypes = null;
        try {
            JSONObject jsonObject = new JSONObject(resultJson);
            JSONObject jsonLoginType = jsonObject.optJSONObject("loginTypes");
            loginTypes = JsonParser.toJavaIntArray(jsonLoginType.optJSONArray("types"));
            // The parsed types and priority types are also kept in Configs' static fields, where
            // other code can read them without this callback.
            Configs.lginTypes = loginTypes;
            Configs.lginPriorityTypes = JsonParser
                    .toJavaIntArray(jsonLoginType.optJSONArray("priorityTypes"));

            boolean isShowBind = jsonLoginType.optBoolean("isShowBind");
            // The login-page flags, the app icon, the app name and the third-party keys below all
            // go into the "other_token" preferences file.
            SharedPreferencesUtil.saveValueTOFile(activity, "isShowBind", isShowBind, "other_token");
            String appIconurl = jsonLoginType.optString("appIcon");
            SharedPreferencesUtil.saveValueTOFile(activity, "appIcon", appIconurl, "other_token");
            boolean showMomoFirst = jsonLoginType.optBoolean("showMomoFirst");
            SharedPreferencesUtil
                    .saveValueTOFile(activity, "showMomoFirst", showMomoFirst, "other_token");
            String appName = jsonLoginType.optString("appName");
            SharedPreferencesUtil.saveValueTOFile(activity, "app_name", appName, "other_token");

            if (jsonLoginType.has("info")) {
                JSONObject infoJsonObject = jsonLoginType.optJSONObject("info");
                if (infoJsonObject.has("weibo")) {
                    JSONObject weoboJsonObject = infoJsonObject.optJSONObject("weibo");
                    String appkey = weoboJsonObject.optString("app_key");
                    String redirectUrl = weoboJsonObject.optString("url");
                    SharedPreferencesUtil
                            .saveValueTOFile(activity, "app_key", appkey, "other_token");
                    SharedPreferencesUtil
                            .saveValueTOFile(activity, "url", redirectUrl, "other_token");
                }
                if (infoJsonObject.has("wechat")) {
                    JSONObject wechatJsonObject = infoJsonObject.optJSONObject("wechat");
                    String appid = wechatJsonObject.optString("appid");
                    SharedPreferencesUtil
                            .saveValueTOFile(activity, "key_wechat_a", appid, "other_token");
                }
            }

            JSONObject jsonDomain = jsonObject.optJSONObject("domain");
            // getString throws when "domain" is missing. If the reply has a "domain" object
            // without that key, the catch returns the types already parsed, but the location flag,
            // notice, update info and colors are all skipped.
            String domain = jsonDomain.getString("domain");
            if (!StringUtils.isEmpty(domain)) {
                // A non-empty domain replaces HostConfig.baseUrl for later requests that read it;
                // an empty one keeps the current host.
                HostConfig.baseUrl = domain;
                MoMoLog.i(domain);
                MoMoLog.i(HostConfig.baseUrl);
            }
            //若是此处赋值成功，即定位接口是否开启由 API负责，那么该isOpenLocation值由 服务端下发
            MDKMomo.defaultMDKMomo().isOpenLocation = jsonDomain.optBoolean("isOpenLocation");

            JSONObject jsonNotice = jsonObject.optJSONObject("notice");
            // getInt throws when "switch" is missing, which skips the rest in the same way as a
            // missing domain.
            int noticeSwitch = jsonNotice.getInt("switch");
            AnnouncementWebWindowManeger.defaultPopupWindow().setNoticeSwitch(noticeSwitch);
            // Only switch value 2 puts the notice "type" into resultMap. Any other value only sets
            // the window's switch and leaves resultMap as it was.
            if (noticeSwitch == 2) {
                String noticeType = jsonNotice.getString("type");
                resultMap.put("type", noticeType);
            }
            JSONObject jsonUpdate = jsonObject.optJSONObject("updateInfo");
            // The update fields come through optString, so a missing field becomes an empty string
            // and is still set on updateInfo.
            updateInfo.setUpdate(jsonUpdate.optString("update"));
            updateInfo.setMust(jsonUpdate.optString("must"));
            updateInfo.setVersion(jsonUpdate.optString("version"));
            updateInfo.setLink(jsonUpdate.optString("link"));
            updateInfo.setAppName(jsonUpdate.optString("app_name"));
            String[] contents = toStringArray(jsonUpdate.optJSONArray("content"));
            updateInfo.setContent(contents);

            // The four color values go to the "momo_sdk_new" file, and an empty string is stored
            // for any that are absent.
            JSONObject jsonCenterColor = jsonObject.optJSONObject("centerColorScheme");
            SharedPreferencesUtil
                    .saveValueTOFile(activity, "backgroud", jsonCenterColor.optString("backgroud"),
                            "momo_sdk_new");
            SharedPreferencesUtil
                    .saveValueTOFile(activity, "font", jsonCenterColor.optString("font"),
                            "momo_sdk_new");
            SharedPreferencesUtil
                    .saveValueTOFile(activity, "button", jsonCenterColor.optString("button"),
                            "momo_sdk_new");
            SharedPreferencesUtil
                    .saveValueTOFile(activity, "scroll", jsonCenterColor.optString("scroll"),
                            "momo_sdk_new");
        } catch (JSONException e) {
            // Parse errors are only printed. The method returns loginTypes as far as it got: null
            // if the failure came before the types were read, otherwise the parsed array.
            e.printStackTrace();
        }
        return loginTypes;
    }

    public void getSecurityMode(String phone, HttpCallBack<Integer> listener, Activity activity)
            throws MDKException {
        // Unlike the other public methods, this one starts its task with execute() rather than
        // executeTaskPool().
        new SecurityModeTask(phone, listener, activity).execute();
    }

    /**
     * Returns "verifyType" from the reply. Only an empty reply or bad JSON keeps the starting
     * value 1; a parsed reply without the key gives 0 through optInt. For example,
     * {"verifyType":2,"isSecurity":true} returns 2 and stores isSecurity true in "other_token".
     */
    private int fetchSecurityMode(String phone, Activity activity) throws MDKException {
        int bindTelType = 1;
        String url = baseUrl + "/pre-phone-login";
        Map<String, String> map = new HashMap<String, String>();
        map.put("ticket", StringUtils.getStricket());
        map.put("mobile", phone);
        String result = requestWithAppId(url, map);
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                bindTelType = jsonObject.optInt("verifyType");
                boolean isSecurity = jsonObject.optBoolean("isSecurity");
                SharedPreferencesUtil.saveValueTOFile(activity,"isSecurity",isSecurity,"other_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bindTelType;
    }

    public void gameAd(Activity activity) {
        // The caller gets no result. GameAdTask's callbacks are all empty, so any error is
        // dropped.
        new GameAdTask(activity).executeTaskPool();
    }

    /**
     * Builds its form by hand, with token, app id and user agent, and sends it through
     * requestString instead of requestWithAppId. An empty or null reply leaves the stored ad data
     * unchanged.
     */
    private void fetchGameAd(Context context) throws MDKException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", AuthManager.getInstance().getToken());
        map.put("appID", AuthManager.getInstance().getAppid());
        map.put("ua", SDKKit.defaultkit().getUserAgentStr());
        // The first call has no stored "last_modified", so the current time in milliseconds is
        // sent. Later calls send the value saved from the last reply that carried one.
        map.put("ifModifiedSince",
                SharedPreferencesUtil.getStringValue(context, "last_modified",
                        "" + System.currentTimeMillis()));
        String url = baseUrl + "/sdk/switch/game-ad";
        String resultString = requestString(url, map);
        if (!StringUtils.isNullOrEmpty(resultString)) {
            try {
                JSONObject jsonData = new JSONObject(resultString);
                // Only a reply with "last_modified" replaces the stored ad data; a reply without
                // it is parsed and then ignored.
                if (jsonData.has("last_modified")) {
                    // clearAll runs before the new "last_modified" is saved, because clearing
                    // afterwards would wipe the value the next request depends on.
                    SharedPreferencesUtil.clearAll(context);
                    String lastModified = jsonData.optString("last_modified");
                    MoMoLog.i("lastModified: " + lastModified);
                    SharedPreferencesUtil.saveValue(context, "last_modified", lastModified);
                    MoMoLog.i("ad___saveTofile");
                    // AdUtils receives the whole reply string, not just the parsed object.
                    AdUtils.defaultAdUtils().saveToFile(resultString);
                }
            } catch (JSONException e) {
                MoMoLog.d("gameAdClose=40104");
                MoMoLog.d("gameAdCloseJSON数据解析失败");
                throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
            }
        }
    }

    /**
     * Every callback is empty, so the ad request runs with no caller notification on success or on
     * failure.
     */
    private class GameAdTask extends
            BaseTask<Object, Object, Void> {

        private Context context;

        public GameAdTask(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onTaskStart() {
        }

        protected Void executeInBackground(Object... params) throws MDKException {
            fetchGameAd(context);
            return null;
        }

        @Override
        protected void onSuccess(Void result) {
        }

        @Override
        protected void onError(Exception e) {
        }

        @Override
        protected void onTaskFinished() {
        }
    }

    /**
     * Delivers fetchSecurityMode's integer to the listener, with an empty message string.
     */
    private class SecurityModeTask extends
            BaseTask<Object, Object, Integer> {

        private String phone;
        private HttpCallBack<Integer> listener;
        private Activity activity;

        protected Integer executeInBackground(Object... params) throws Exception {
            return fetchSecurityMode(this.phone, activity);
        }

        public SecurityModeTask(String phone, HttpCallBack<Integer> listener, Activity activity) {
            super(activity);
            this.phone = phone;
            this.listener = listener;
            this.activity = activity;
        }

        @Override
        protected void onTaskStart() {
            super.onTaskStart();
        }

        @Override
        protected void onError(Exception e) {
            // An MDKException keeps its own error code; any other exception is reported as
            // CLIENT_OTHER.
            if (e instanceof MDKException) {
                MDKException tmep = (MDKException) e;
                listener.doFailure(tmep, tmep.getErrorCode());
            } else {
                listener.doFailure(e, MDKError.CLIENT_OTHER);
            }
        }

        @Override
        protected void onTaskFinished() {
            super.onTaskFinished();
        }

        @Override
        protected void onSuccess(Integer integer) {
            super.onSuccess(integer);
            listener.doSucess(integer,"");
        }
    }

    /**
     * Wraps fetchLoginTypes; its result array becomes the first argument of doSucess.
     */
    private class LoginTypesTask extends
            BaseTask<Object, Object, int[]> {

        Activity activity;
        HttpCallBack<int[]> callBack;
        Map<String, String> resultMap;
        UpdateInfo updateInfo;

        public LoginTypesTask(Map<String, String> resultMap, UpdateInfo updateInfo,
                HttpCallBack<int[]> callBack, Activity activity) {
            super(activity);
            this.activity = activity;
            this.callBack = callBack;
            this.resultMap = resultMap;
            this.updateInfo = updateInfo;
        }

        protected int[] executeInBackground(Object... params) throws Exception {
            return fetchLoginTypes(resultMap, updateInfo, activity);
        }

        @Override
        protected void onTaskStart() {
            super.onTaskStart();
        }

        @Override
        protected void onError(Exception e) {
            super.onError(e);
            // Every failure, an MDKException included, is reported as CLIENT_OTHER, so the
            // original error code is only available from the exception object.
            callBack.doFailure(e,MDKError.CLIENT_OTHER);
        }

        @Override
        protected void onTaskFinished() {
            super.onTaskFinished();
        }

        @Override
        protected void onSuccess(int[] strings) {
            super.onSuccess(strings);
            callBack.doSucess(strings,"");
        }
    }

    /**
     * Runs fetchDropzoneSwitch and passes the raw switch JSON to the callback as the message
     * string, with a new blank Object as the data.
     */
    private class DropzoneTask extends
            BaseTask<Object, Object, Void> {

        Map<String, String> dropzoneMap = null;
        HttpCallBack<Object> callBack = null;

        public DropzoneTask(Context context, HttpCallBack<Object> dropzoneCallBack) {
            super(context);
            callBack = dropzoneCallBack;
        }

        protected Void executeInBackground(Object... params) throws MDKException {
            // The map is created inside executeInBackground, so onSuccess sees the entries from
            // this run only.
            dropzoneMap = new HashMap<String, String>();
            fetchDropzoneSwitch(dropzoneMap);

            return null;
        }

        @Override
        protected void onSuccess(Void loginResult) {
            if (callBack != null) {
                // If the request returned but parsing threw, onError runs instead, so this get
                // only runs after the key has been put.
                String dropzoneInfo = dropzoneMap.get("dropzone_info");
                callBack.doSucess(new Object(), dropzoneInfo);
            } else {
                MoMoLog.i("loginListener 为null");
            }

        }

        @Override
        protected void onError(Exception e) {
            if (e != null && e instanceof MDKException) {
                MDKException el = (MDKException) e;
                // An expired or invalid token ends the session: a guest account also loses its
                // stored game token, and then every account type is logged out.
                if (el.getErrorCode() == MDKError.SERVER_TOKEN_EXPIRED || el.getErrorCode() == MDKError.SERVER_TOKEN_INVALIDATE) {
                    MoMoLog.i("获取悬浮窗清空授权");
                    int type = AuthManager.getInstance().getType();
                    if (type == MDKUserType.MDKUserTypeGuest.getFlag()) {
                        AuthManager.getInstance().deleteGameToken();
                    }
                    AuthManager.getInstance().logout();
                }

                if (callBack != null) {
                    // The failure is reported as CLIENT_OTHER even when the MDKException carries
                    // its own code.
                    callBack.doFailure(e, MDKError.CLIENT_OTHER);
                } else {
                    MoMoLog.i("loginListener 为null");
                }
            } else {
                assert e != null;
                e.printStackTrace();
                if (callBack != null) {
                    // A non-MDK exception is wrapped in a new MDKException before it reaches the
                    // callback.
                    callBack.doFailure(new MDKException(e), MDKError.CLIENT_OTHER);
                } else {
                    MoMoLog.i("loginListener 为null");
                }
            }
        }
    }

    /**
     * Serves three public methods. The type field picks the request: the reset constant runs
     * resetPassword, the bind constant runs bindAccount, and anything else runs checkRegistered.
     */
    private class PhoneAuthTask extends
            BaseTask<Object, Object, Boolean> {
        String phone, code, pwd;
        Activity activity;
        HttpCallBack<Boolean> callBack;
        private int type;

        /**
         * Used by checkPhone; type stays at its default 0 and falls to checkRegistered unless it
         * matches one of the two case constants.
         */
        public PhoneAuthTask(String phone, String code, HttpCallBack<Boolean> callBack,
                Activity activity) {
            super(activity);
            this.phone = phone;
            this.code = code;
            this.callBack = callBack;
            this.activity = activity;
        }

        public PhoneAuthTask(int type, String phone, String code, HttpCallBack<Boolean> callBack,
                Activity activity) {
            super(activity);
            this.phone = phone;
            this.code = code;
            this.callBack = callBack;
            this.activity = activity;
            this.type = type;
        }

        /**
         * Used by resetPassWord. The caller's type decides the request, so a type other than
         * TYPE_RESET_PWD_FROM_CODE would run checkRegistered instead.
         */
        public PhoneAuthTask(String phone, String code, String pwd, int type,
                HttpCallBack<Boolean> callBack, Activity activity) {
            super(activity);
            this.activity = activity;
            this.phone = phone;
            this.code = code;
            this.callBack = callBack;
            this.type = type;
            this.pwd = pwd;
        }

        protected Boolean executeInBackground(Object... params) throws Exception {
            Boolean aBoolean;
            switch (type) {
                case MDKConstant.TYPE_RESET_PWD_FROM_CODE:
                    aBoolean = resetPassword(phone, code, pwd);
                    break;
                case MDKConstant.TYPE_BIND_PHONE:
                    aBoolean = bindAccount(phone, code, activity);
                    break;
                default:
                    aBoolean = checkRegistered(phone, code);
                    break;
            }
            return aBoolean;
        }

        @Override
        protected void onTaskStart() {
            super.onTaskStart();
        }

        @Override
        protected void onError(Exception e) {
            MoMoLog.i("onTaskError===");
            if (e instanceof MDKException) {
                MoMoLog.i("onTaskError=== instanceof");
                MDKException mdkException = (MDKException) e;
                callBack.doFailure(mdkException, mdkException.getErrorCode());
            } else {
                callBack.doFailure(e, MDKError.CLIENT_OTHER);
            }
            e.printStackTrace();
        }

        @Override
        protected void onTaskFinished() {
            super.onTaskFinished();
        }

        @Override
        protected void onSuccess(Boolean aBoolean) {
            // The callback fires before the bind updates below, so a listener reading AuthManager
            // during doSucess still sees the account type from before the switch is handled.
            callBack.doSucess(aBoolean,"");
            switch (type) {
                case MDKConstant.TYPE_RESET_PWD_FROM_CODE:
                    break;
                case MDKConstant.TYPE_BIND_PHONE:
                    // After a bind, the login is saved again with flag 6, the stored profile
                    // becomes a normal user and the game token is deleted. This runs even when
                    // passwdExist was false.
                    AuthManager.getInstance().saveLogin(AuthManager.getInstance().getToken(),
                            6, activity);
                    AuthManager.getInstance().getPersional()
                            .setUserType(MDKUserType.MDKUNormal.getFlag());
                    AuthManager.getInstance().deleteGameToken();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Carries the inputs for every login variant; each constructor fills only the fields its
     * variant needs, and type chooses the request in executeInBackground.
     */
    private class LoginTask extends
            BaseTask<Object, Object, String> {

        private int type;
        private String token;
        private String phone;
        private String code;
        private HttpCallBack<MDKPersional> loginListener;
        private Activity activity;
        private MDKPersional persional;

        /**
         * Used for phone login, where code is a code or password, and for third-party login, where
         * phone holds outhid and code holds the access token.
         */
        public LoginTask(String phone, String code, int type,
                HttpCallBack<MDKPersional> loginListener, Activity activity) {
            super(activity);
            this.phone = phone;
            this.code = code;
            this.type = type;
            this.loginListener = loginListener;
            this.activity = activity;
        }

        /**
         * Shared by the Momo login, types 4 and 5, and by verify, TYPE_VERIFY; the token field
         * carries the value for whichever one runs.
         */
        public LoginTask(String token, int type, HttpCallBack<MDKPersional> loginListener,
                Activity activity) {
            super(activity);
            this.type = type;
            this.token = token;
            this.loginListener = loginListener;
            this.activity = activity;
        }

        public LoginTask(int type, HttpCallBack<MDKPersional> loginListener, Activity activity) {
            super(activity);
            this.type = type;
            this.loginListener = loginListener;
            this.activity = activity;
        }

        /**
         * Each branch returns the vtoken from applyLoginProfile, which onSuccess passes on as the
         * message string.
         */
        protected String executeInBackground(Object... params) throws Exception {
            String result = null;
            switch (this.type) {
                case MDKConstant.TYPE_VERIFY:
                    result = verifyToken(token, persional, activity);
                    break;
                case MDKConstant.TYPE_PHONE_CODE:
                case MDKConstant.TYPE_PHONE_PWD:
                    result = loginByPhone(phone, code, type, persional, activity);
                    break;
                case 1:
                case 8:
                    result = loginByThird(phone, code, type, persional, activity);
                    break;
                case 3:
                    result = loginAsGuest(persional, activity);
                    break;
                case 4:
                case 5:
                    MoMoLog.i("调用jiek ");
                    result = loginByMomo(token, type, persional, activity);

                    break;
                // An unmatched type sends no request, and null is returned with persional left as
                // the empty object made in onTaskStart.
                default:
                    break;
            }
            return result;
        }

        @Override
        protected void onTaskStart() {
            // executeInBackground fills this object and onSuccess hands it to the listener, so it must exist
            // before executeInBackground runs. Creating it on each start gives every run its own profile.
            persional = new MDKPersional();
            super.onTaskStart();
        }

        @Override
        protected void onError(Exception e) {
            // Both branches report the same way: an MDKException with its own error code, and any
            // other exception as CLIENT_OTHER.
            if (this.type == MDKConstant.TYPE_PHONE_PWD) {
                if (e instanceof MDKException) {
                    MDKException mdkException = (MDKException) e;
                    loginListener.doFailure(mdkException, mdkException.getErrorCode());
                } else {
                    loginListener.doFailure(e, MDKError.CLIENT_OTHER);
                }
            } else {
                if (e instanceof MDKException) {
                    MDKException mdkException = (MDKException) e;
                    loginListener.doFailure(mdkException, mdkException.getErrorCode());
                } else {
                    loginListener.doFailure(e, MDKError.CLIENT_OTHER);
                }
            }
            e.printStackTrace();
        }

        @Override
        protected void onSuccess(String s) {
            MoMoLog.i("task success");
            // For TYPE_VERIFY the login is saved once more with the task's token and the profile's
            // user type; applyLoginProfile has already saved the same pair during the request.
            if (this.type == MDKConstant.TYPE_VERIFY) {
                MoMoLog.i("token=***");
                AuthManager.getInstance()
                        .saveLogin(token, persional.getUserType().getFlag(), activity);
            }
            loginListener.doSucess(persional, s);
        }

        @Override
        protected void onTaskFinished() {
            super.onTaskFinished();
        }
    }
}
