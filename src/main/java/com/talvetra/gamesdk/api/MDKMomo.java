/*
 * Acts as the single entry point a game calls to set up the SDK, log players in and out, report
 * role data and react to foreground and background changes. Login runs as a chain of callbacks.
 * login fetches login types into noticeCallback, which shows the announcement window or goes
 * straight to handleUpdate. handleUpdate either calls gotoLogin or shows an update dialog whose
 * buttons lead back to gotoLogin. gotoLogin verifies a stored token or opens a login screen, and
 * loginVerifyCallback finally hands the player to the game's listener and starts the follow-up
 * work. All steps share the singleton's fields, so registerWithAppinfo must run before login,
 * because the post-login steps use the managers it creates.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.JumpManager;
import com.talvetra.gamesdk.activity.MDKActivitySecurityCenter;
import com.talvetra.gamesdk.activity.MDKNewPersionalCenterActivity;
import com.talvetra.gamesdk.bean.DropzoneInfo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.UpdateInfo;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.BaseAPI;
import com.talvetra.gamesdk.http.manager.CrashLogHttpManager;
import com.talvetra.gamesdk.http.manager.DownLoadAPKHttpManager;
import com.talvetra.gamesdk.http.manager.DownloadLuaScriptHttpManager;
import com.talvetra.gamesdk.http.manager.HeartBeatManager;
import com.talvetra.gamesdk.http.manager.LocationManager;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.http.manager.RefereeManager;
import com.talvetra.gamesdk.http.manager.StaticsManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.service.DownLoadService;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.AnnouncementWebWindowManeger;
import com.talvetra.gamesdk.widget.MAlertUpdateDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MDKMomo为SDK接入的主入口，提供了初始化，登录和注销的接口
 */
public class MDKMomo extends BaseAPI {

    static {
        // Runs once, when the class is first initialized; if the native library cannot be loaded,
        // the JVM throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("tradelib");
    }

    private String logTag = "MOMOSDK";
    private String logHeader = "\n=================MDKCheckLog==================\n";
    private String logFooter = "\n=============================================";
    /**
     * Number attached to each debug log block; it is only written and read inside the
     * MoMoLog.DEBUG branches.
     */
    private int caseNo = 1;
    /**
     * Game's listener, replaced on every login call; loginVerifyCallback, noticeCallback and the
     * update dialog all forward their results to whichever listener was stored last.
     */
    private HttpCallBack<MDKPersional> loginListener;//外部传入的具体实现
    private HttpCallBack logoutListener;//注销接口
    /**
     * Within this class it becomes true only when the floating-window info request after login
     * succeeds, not as soon as login itself succeeds; logout resets it, and appBecomeActive shows
     * the floating window only while it is true.
     */
    public boolean isLoginFinish;
    /**
     * Holds the JSON built by submitPlayerDataWithDic; it stays null until the first complete
     * report, and getPlayerInfo turns null into an empty string.
     */
    private String playerInfo = null;
    /**
     * Role fields are reset and refilled on every submitPlayerDataWithDic call, so they follow the
     * latest report, with defaults for empty or non-numeric values.
     */
    public String roleId = "";
    public String roleName = "";
    public int roleLevel = 1;

    /**
     * Controls whether login success starts automatic location and whether logout stops it; each
     * side reads it at call time, so changing it between login and logout skips one of the two.
     */
    public boolean isOpenLocation = false;

    private LocationManager locationManager;
    private HeartBeatManager heartBeatManager;
    public String result = "";
    /**
     * Activity from the most recent registerWithAppinfo, login or gotoLogin call; the callbacks
     * and floating-window code read this field rather than taking an activity parameter.
     */
    private Activity activity;
    /**
     * Created fresh for each login and passed to getLoginTypes together with updateInfo;
     * noticeCallback later reads the "type" entry and handleUpdate reads updateInfo, so both rely
     * on that request having filled them.
     */
    private Map<String, String> noticeInfo;
    private UpdateInfo updateInfo;
    /**
     * Login types delivered to noticeCallback; gotoLogin only checks that the array is non-empty,
     * while the screen to open is chosen from Configs.lginPriorityTypes.
     */
    private int[] loginTypes;

    private MDKMomo() {
    }

    /**
     * Returns the one shared instance; the JVM creates it lazily when InstanceHolder is first
     * touched, so every caller shares the same login state.
     */
    public static MDKMomo defaultMDKMomo() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final MDKMomo INSTANCE = new MDKMomo();
    }

    /**
     * Returns loginVerifyCallback rather than the stored game listener. A caller reporting through
     * it therefore goes through the same wrapper as a token verification: success also starts the
     * post-login work, while failure and cancel are forwarded to loginListener.
     */
    public HttpCallBack<MDKPersional> getLoginListener() {
        return loginVerifyCallback;
    }

    //初始化SDK
    public void registerWithAppinfo(String appkey, String redirectUrl, String Scheme, Activity activity) {
        // App key, redirect URL and scheme are saved to the "momo_sdk_new" preferences file before
        // any manager is initialized.
        this.activity = activity;
        SharedPreferencesUtil.saveValueTOFile(activity, "appID", appkey, "momo_sdk_new");
        SharedPreferencesUtil.saveValueTOFile(activity, "redirect_url", redirectUrl, "momo_sdk_new");
        SharedPreferencesUtil.saveValueTOFile(activity, "scheme", Scheme, "momo_sdk_new");
        String luaCode = SharedPreferencesUtil.getStringValueOfFile(activity, "luacode", "", "luacode");
        // Seeds the "luacode" preference with "2" only when nothing is stored, so a value written
        // later is kept on the next start.
        if (StringUtils.isEmpty(luaCode)) {
            SharedPreferencesUtil.saveValueTOFile(activity, "luacode", "2", "luacode");
        }

        //SDK工具类初始化
        SDKKit.defaultkit().init(activity);

        //授权管理类
        AuthManager.getInstance().init(activity);

        //裁判管理
        MoMoLog.i("开始调用初始化方法");
        RefereeManager.getInstance().initApiHost();

        //初始化定位及心跳相关管理类
        locationManager = LocationManager.defaultLocationManager(activity);
        // logout and loginVerifyCallback use these two managers; logging in before this method has
        // run leaves heartBeatManager null when login succeeds.
        heartBeatManager = HeartBeatManager.defaultHeartBeatManager();

        //统计管理类
        new StaticsManager().staticsLaunch(activity);

        // Debug-only check log: case 1 records the registration arguments and environment, and
        // case 9 records the SDK version name.
        if (MoMoLog.DEBUG) {
            caseNo = 1;
            Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:" + appkey + "," + redirectUrl + "," + Scheme + "," + SDKKit.defaultkit().getMarketSource() + "," + SDKKit.defaultkit().getGameVersionName() + "," + defaultMDKMomo().getSDKVersionName(activity) + logFooter);
            caseNo = 9;
            Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription: SDK版本号为:" + defaultMDKMomo().getSDKVersionName(activity) + logFooter);
        }
    }


    /**
     * 调用该登陆接口,可弹出SDK登陆界面，并完成相关流程，最终在HttpCallBack返回结果。
     */
    public void login(Activity activity, final HttpCallBack<MDKPersional> loginListener) {
        // Each call resets the per-login state; a second login before the first finishes replaces
        // the listener and the notice and update objects that the pending callbacks read.
        this.loginListener = loginListener;

        this.isLoginFinish = false;
        this.activity = activity;
        this.noticeInfo = new HashMap<>();
        this.updateInfo = new UpdateInfo();
        try {
            // Starts the chain, with noticeCallback receiving the result; only an MDKException
            // thrown while issuing the request is reported here.
            new LoginHttpManager().getLoginTypes(noticeInfo, updateInfo, noticeCallback, activity);
        } catch (MDKException e) {
            e.printStackTrace();
            loginListener.doFailure(e, e.getErrorCode());
        }
    }


    /**
     * Fired when the announcement window is closed or cancelled; either way the flow moves on to
     * the update check with the stored activity and updateInfo.
     */
    private HttpCallBack noticeCloseCallback = new HttpCallBack() {

        @Override
        public void doSucess(Object response, String... string) {
            handleUpdate(activity, updateInfo, "");
        }

        @Override
        public void doFailure(Exception error, int errorCode) {
        }

        @Override
        public void doCancel() {
            handleUpdate(activity, updateInfo, "");
        }
    };

    /**
     * Chooses how to log in once notices and updates are handled. With a stored authorization,
     * type 3 reopens the type-3 login screen, and any other type verifies the stored token through
     * loginVerifyCallback. Without one, the screen comes from Configs.lginPriorityTypes. Example:
     * priorities [1, 4], a getMomoVersion() of 80 and showMomoFirst false make isMomo true; the
     * first type, 1, is not 3, 4 or 6, so screen 4 opens. With a version below 77, screen 6 opens
     * instead.
     */
    private void gotoLogin(Activity activity, final HttpCallBack<MDKPersional> loginListener) {
        this.loginListener = loginListener;

        this.isLoginFinish = false;
        this.activity = activity;
        // An empty or null loginTypes means the type request gave nothing usable, so login fails
        // with LOGIN_TYPES_FAILS.
        if (loginTypes != null && loginTypes.length > 0) {
            if (AuthManager.getInstance().isAuth()) {
                MoMoLog.i("新版已经授权");
                if (AuthManager.getInstance().getType() == 3) {
                    new JumpManager().gotoMDKLoinActivity(3, activity);
                } else {
                    try {
                        new LoginHttpManager().verify(MDKConstant.TYPE_VERIFY, AuthManager.getInstance().getToken(), loginVerifyCallback, activity);
                    } catch (MDKException e) {
                        e.printStackTrace();
                        loginListener.doFailure(e, e.getErrorCode());
                    }
                }
            } else {
                boolean isMomo = false;
                MoMoLog.i("新版未授权");
                if (Configs.lginPriorityTypes != null && Configs.lginPriorityTypes.length > 0) {
                    // isMomo becomes true only when type 4 appears anywhere in the priorities and
                    // SDKKit reports a getMomoVersion() of at least 77.
                    for (int type : Configs.lginPriorityTypes) {
                        if (type == 4) {
                            if (SDKKit.defaultkit().getMomoVersion() >= 77) {
                                MoMoLog.i("安装陌陌客户端，则跳转到陌陌登录界面");
                                isMomo = true;
                                break;
                            }
                        }
                    }
                }

                // Stored flag in the "other_token" preferences, defaulting to false; it overrides
                // the priority order only when isMomo is also true.
                boolean showMomoFirst = SharedPreferencesUtil.getBooleanValueOfFile(activity, "showMomoFirst", false, "other_token");

                if (showMomoFirst && isMomo) {
                    MoMoLog.i("后台设置优先展示陌陌登录方式");
                    new JumpManager().gotoMDKLoinActivity(4, activity);
                } else if (Configs.lginPriorityTypes.length > 0) {
                    int type = Configs.lginPriorityTypes[0];
                    // Types 3, 4 and 6 are opened directly; any other first type falls back to 4
                    // when isMomo holds, and to 6 otherwise.
                    if (type == 4 || type == 6 || type == 3) {
                        new JumpManager().gotoMDKLoinActivity(type, activity);
                    } else {
                        if (isMomo) {
                            MoMoLog.i("安装陌陌客户端，则跳转到陌陌登录界面");
                            new JumpManager().gotoMDKLoinActivity(4, activity);
                        } else {
                            new JumpManager().gotoMDKLoinActivity(6, activity);
                        }

                    }
                }
            }
        } else {
            loginListener.doFailure(new MDKException(MDKError.LOGIN_TYPES_FAILS, "获取登录方式失败"), MDKError.LOGIN_TYPES_FAILS);
        }
    }

    /**
     * First callback of the login chain; failure and cancellation of the login-types request go
     * straight to the game's listener.
     */
    private HttpCallBack<int[]> noticeCallback = new HttpCallBack<int[]>() {

        @Override
        public void doSucess(int[] o, String... ss) {
            handleNoticeSuccess((int[]) o, ss);
        }

        public void handleNoticeSuccess(int[] response, String... string) {
            // Stored first so that gotoLogin, reached later through handleUpdate, can check it.
            loginTypes = response;
            // Without a network the announcement is skipped and the update check runs at once;
            // with a network, the update check waits for noticeCloseCallback.
            if (SDKKit.defaultkit().isNetworkAvailable()) {
                AnnouncementWebWindowManeger.defaultPopupWindow().setNoticeDestory(false);
                AnnouncementWebWindowManeger.defaultPopupWindow().showAnnouncementWebWindow(noticeCloseCallback, activity);
                String noticeType = noticeInfo.get("type");
                if (!StringUtils.isEmpty(noticeType)) {
                    // A non-empty notice type for which StringUtils.contains("tip", noticeType) is
                    // false counts as a forced notice. Login then fails with CLINET_NOTICE_FORCE
                    // after the announcement window has been asked to show.
                    if (!StringUtils.contains("tip", noticeType)) {
                        loginVerifyCallback.doFailure(new MDKException(MDKError.CLINET_NOTICE_FORCE, "强制功能，不允许登录"), MDKError.CLINET_NOTICE_FORCE);
                    }
                }
            } else {
                handleUpdate(activity, updateInfo, "");
            }
        }

        @Override
        public void doFailure(Exception error, int errorCode) {
            loginListener.doFailure(error, errorCode);
        }

        @Override
        public void doCancel() {
            loginListener.doCancel();
        }

    };

    /**
     * 返回用户类型
     */

    public MDKUserType getUserType() {
        return AuthManager.getInstance().getPersional().getUserType();
    }

    //调用该注销接口会清除本地的登陆信息
    public void logout(Activity activity) {
        // Location is stopped only when isOpenLocation is set, matching the start in
        // loginVerifyCallback; the null check covers a logout before registerWithAppinfo created
        // the heartbeat manager.
        if (this.isOpenLocation) {
            locationManager.stopAutoLoc();
        }
        if (this.heartBeatManager != null) {
            heartBeatManager.stopHeartBeat();
        }

        AuthManager.getInstance().logout();
        AdUtils.defaultAdUtils().deleteAdFile(activity);
        if (this.logoutListener != null) {
            // The logout listener receives a null response and is called only when
            // setLogoutListener was used.
            logoutListener.doSucess(null);
        }
        // Clearing this stops appBecomeActive from showing the floating window until the next
        // login completes.
        this.isLoginFinish = false;
        if (MoMoLog.DEBUG) {
            caseNo = 5;
            Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:注销" + logFooter);
        }
    }

    //获取SDK版本号
    public String getSDKVersionName(Activity activity) {
        // Reads momo_version_info.txt from assets; returns null for a null activity and an empty
        // string when SDKKit.getFromAssets gives null.
        String versionName;
        if (activity == null) {
            return null;
        } else {
            versionName = SDKKit.getFromAssets(activity, "momo_version_info.txt");
            if (versionName == null) {
                versionName = "";
            }
        }
        return versionName;
    }

    //获取SDK版本号
    public int getSDKVersion() {
        return VersionInfo.MDKVersionCode;
    }

    /**
     * True when the value under key parses as a double, such as "12", "3.5" or "1e2"; a missing
     * key or non-numeric text is caught and gives false, so callers keep their defaults.
     */
    private boolean isNumeric(JSONObject jsonObj, String key) {
        boolean flag = false;
        try {
            Double.valueOf(jsonObj.getString(key));
            flag = true;
        } catch (NumberFormatException | JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    //返回玩家登陆状态
    public boolean isAuthorized() {
        return AuthManager.getInstance().isAuth();
    }

    //返回玩家登陆Token
    public String getToken() {
        return AuthManager.getInstance().getToken();
    }

    /*
     * 角色信息上报，参数为包含角色信息的JSON字符串
     * (roleId、roleName、roleLevel、zoneId、zoneName、balance、vip、partyName、_id)
     */
    public void submitPlayerDataWithDic(String playerInfo) {
        // Rebuilds the reported role as a normalized JSON object. Numeric fields are truncated by
        // intValue, so roleLevel "12.7" becomes 12 and balance "3.9" becomes 3. A roleLevel of 0
        // is raised to 1, and a missing or non-numeric roleId becomes an empty string.
        try {
            JSONObject jsonObj = new JSONObject(playerInfo);

            roleId = "";
            if (isNumeric(jsonObj, "roleId")) {
                roleId = jsonObj.getString("roleId");
            }

            // roleName, zoneId, zoneName, partyName and _id are read with getString, which throws
            // for a missing key. The catch at the end then ends the call, so playerInfo keeps its
            // old value while the fields reset above stay reset.
            roleName = "";
            if (!StringUtils.isEmpty(jsonObj.getString("roleName"))) {
                roleName = jsonObj.getString("roleName");
            }

            roleLevel = 1;
            if (isNumeric(jsonObj, "roleLevel")) {
                roleLevel = Double.valueOf(jsonObj.getString("roleLevel")).intValue();
                if (roleLevel == 0) {
                    roleLevel = 1;
                }
            }

            // An empty zone or party falls back to "all_1" and "无帮派"; vip defaults to 1 and
            // balance to 0.
            String zoneId = "all_1";
            if (!StringUtils.isEmpty(jsonObj.getString("zoneId"))) {
                zoneId = jsonObj.getString("zoneId");
            }

            String zoneName = "";
            if (!StringUtils.isEmpty(jsonObj.getString("zoneName"))) {
                zoneName = jsonObj.getString("zoneName");
            }

            int balance = 0;
            if (isNumeric(jsonObj, "balance")) {
                balance = Double.valueOf(jsonObj.getString("balance")).intValue();
            }

            int vip = 1;
            if (isNumeric(jsonObj, "vip")) {
                vip = Double.valueOf(jsonObj.getString("vip")).intValue();
            }

            String partyName = "无帮派";
            if (!StringUtils.isEmpty(jsonObj.getString("partyName"))) {
                partyName = jsonObj.getString("partyName");
            }

            JSONObject playerInfoJsonObj = new JSONObject();
            playerInfoJsonObj.put("roleId", roleId);
            playerInfoJsonObj.put("roleName", roleName);
            playerInfoJsonObj.put("roleLevel", roleLevel);
            playerInfoJsonObj.put("zoneId", zoneId);
            playerInfoJsonObj.put("zoneName", zoneName);
            playerInfoJsonObj.put("balance", balance);
            playerInfoJsonObj.put("vip", vip);
            playerInfoJsonObj.put("partyName", partyName);

            // Reached only after every field was read, so getPlayerInfo never returns a partly
            // built object.
            setPlayerInfo(playerInfoJsonObj.toString());

            // _id only selects the debug log case: enterServer, levelUp and createRole map to
            // cases 10, 11 and 12, and other values log nothing.
            String id = jsonObj.getString("_id");
            if (MoMoLog.DEBUG) {
                switch (id) {
                    case "enterServer":
                        caseNo = 10;
                        Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:进入游戏, 信息保存成功" + logFooter);
                        break;
                    case "levelUp":
                        caseNo = 11;
                        Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:角色升级, 信息保存成功" + logFooter);
                        break;
                    case "createRole":
                        caseNo = 12;
                        Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:创建角色, 信息保存成功" + logFooter);
                        break;
                }
            }
            MoMoLog.i("errorCode: " + "" + " errorMsg: " + playerInfoJsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setPlayerInfo(String playerInfo) {
        this.playerInfo = playerInfo;
    }

    /**
     * A null or empty value is returned as an empty string, so callers need no null check.
     */
    public String getPlayerInfo() {
        if (StringUtils.isEmpty(playerInfo)) {
            return "";
        } else {
            return playerInfo;
        }
    }

    //获取客户端安装包地址
    public String getMomoAPKDownloadUrl() {
        return "http://www.sdk-vendor.example/download/client.apk";
    }

    //获取当前登陆用户ID
    public String getCurrentUserId() {
        return AuthManager.getInstance().getPersional().getUserId();
    }


    //这里处理返回前台游戏界面的，逻辑处理
    public void appBecomeActive() {
        //检查裁判信息
        RefereeManager.getInstance().checkUpdateRefereeConfig();
        // Debug case 6 marks the return to the foreground.
        if (MoMoLog.DEBUG) {
            caseNo = 6;
            Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:游戏进入前台" + logFooter);
        }

        // The floating window is restored only after a login whose floating-window info request
        // succeeded, and only while an activity is known.
        if (activity != null && isLoginFinish) {
            MoMoLog.i("回到前台显示悬浮窗");
            MDKLogoPlaceType type = MsgManager.getDefaultMsgManager(activity).getLogoPlaceType();
            if (type == null) { // not shown yet in this process: the place that login shows it at
                type = MDKLogoPlaceType.MDKLogoPlaceLeftCenter;
            }
            MsgManager.getDefaultMsgManager(activity).showDropzone(activity, type);
        } else {
            MoMoLog.i("========appBecomeActive======= activity为空 =============");

        }

        // A share still marked in progress when the game returns has produced no result. It is
        // reported as failed with CLIENT_UNKOWN_SHARE_ERROR, and the flag is cleared so the
        // failure is reported once.
        if (WechatShareManager.getInstance().sharing && WechatShareManager.getInstance().callBack != null) {
            MoMoLog.i("回到前台,获取不到分享结果");
            WechatShareManager.getInstance().callBack.doFailure(new MDKException(MDKError.CLIENT_UNKOWN_SHARE_ERROR, "未知错误分享失败"), MDKError.CLIENT_UNKOWN_SHARE_ERROR);
            WechatShareManager.getInstance().sharing = false;
        }
    }

    //这里处理返回后台角色界面的，逻辑处理
    public void appBecomeBackgroud(Activity activity) {
        // Hides the floating window only when SDKKit says the app is no longer in the foreground,
        // so moving between the game's own activities keeps it visible.
        if (!SDKKit.isAppOnForeground(activity)) {
            MoMoLog.i("隐藏悬浮窗 activity = " + activity);
            MsgManager.getDefaultMsgManager(activity).hideDropzone();
        }
        if (MoMoLog.DEBUG) {
            caseNo = 8;
            Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:游戏退到后台" + logFooter);
        }
    }

    /**
     * Handles the floating-window info requested after login. Only a single extra string is used
     * as JSON; none or more than one leave dropzoneJson null. Success marks login finished even
     * when that JSON is empty, while failure only logs.
     */
    private HttpCallBack<Object> dropzoneCallback = new HttpCallBack<Object>() {

        @Override
        public void doSucess(Object response, String... string) {
            String dropzoneJson = null;
            if (string != null && string.length > 0) {
                if (string.length == 1) {
                    dropzoneJson = string[0];
                }
            }

            showDropzoneMsg(dropzoneJson);
            isLoginFinish = true;
        }

        @Override
        public void doFailure(Exception error, int errorCode) {
            MoMoLog.e("获取悬浮窗开关信息请求失败" + errorCode);
        }

        @Override
        public void doCancel() {

        }
    };

    /**
     * Returns early for empty JSON or a missing activity. Otherwise it saves the switch and
     * red-point flags, and two seconds later shows the floating window at the left center, plus
     * any message text on the activity from getCurrActivity.
     */
    private void showDropzoneMsg(String dropzoneJson) {
        if (StringUtils.isEmpty(dropzoneJson)) {
            MoMoLog.i("MDKMomo ===== 悬浮窗json数据为空");
            return;
        }

        if (activity == null) {
            return;
        }

        final String msgStr = saveDropzoneInfo(dropzoneJson);

        // Posted to the main looper because the window is UI; the runnable reads the activity
        // field when it runs, so it uses whichever activity is stored two seconds later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MsgManager.getDefaultMsgManager(activity).showDropzone(activity, MDKLogoPlaceType.MDKLogoPlaceLeftCenter);
                if (!StringUtils.isEmpty(msgStr)) {
                    //显示悬浮窗通知消息
                    MessageUtils.defaultPopupWindow().showMessage(msgStr, MDKMomo.defaultMDKMomo().getCurrActivity());
                }
            }
        }, 2000);
    }

    /**
     * Merges the server flags into the stored DropzoneInfo, creating one when none is saved, and
     * returns the "msg" text. optString gives "" for a missing key, and Integer.parseInt then
     * throws; this is caught before msg is read, so the method returns null and saves nothing.
     * Example: switch "1", msg_tips "0", feedback_tips "1" and msg "hi" save 1, 0 and 1 and return
     * "hi".
     */
    private String saveDropzoneInfo(String dropzoneJson) {
        String msg = null;
        DropzoneInfo dropzone = (DropzoneInfo) SharedPreferencesUtil.getObject(activity, "dropzone_info_key", "dropzone_info_filename");
        try {
            JSONObject json = new JSONObject(dropzoneJson);
            int dropzoneSwitch = Integer.parseInt(json.optString("switch"));
            int msgCenterRedPoint = Integer.parseInt(json.optString("msg_tips"));
            int feedBackRedPoint = Integer.parseInt(json.optString("feedback_tips"));
            msg = json.optString("msg");
            if (dropzone == null) {
                dropzone = new DropzoneInfo();
            }
            dropzone.setDropzoneSwitch(dropzoneSwitch);
            dropzone.setMsgCenterRedPoint(msgCenterRedPoint);
            dropzone.setFeedBackRedPoint(feedBackRedPoint);

            SharedPreferencesUtil.saveObject(activity, "dropzone_info_key", "dropzone_info_filename", dropzone);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Sends the installed version code of the pay package as text, and wechatApkCallback handles
     * the answer.
     */
    private void downloadPayApk() {
        int payAppVersion = PackageUtils.getAppVersionCode(activity, "com.talvetra.gamesdk.wechat.pay");
        new DownLoadAPKHttpManager().getDownloadUrl(activity, payAppVersion + "", wechatApkCallback, false);
    }

    /**
     * Expects the first string to be a "|"-separated value whose first part is the download URL,
     * so "u|x" gives "u". The APK is downloaded to Configs.WECHAT_APK_SAVE_PATH only on Wi-Fi;
     * otherwise it waits for the next login success, which asks again.
     */
    HttpCallBack<Object> wechatApkCallback = new HttpCallBack<Object>() {

        @Override
        public void doSucess(Object response, String... string) {
            if (!StringUtils.isEmpty(string[0])) {
                // 以“|”分隔，第一段为下载地址
                String[] result = string[0].split("\\|");
                String downloadUrl = result[0];
                if (!StringUtils.isEmpty(downloadUrl)) {
                    if (SDKKit.isWifi()) {
                        new DownLoadAPKHttpManager().downloadApk(activity, downloadUrl, Configs.WECHAT_APK_SAVE_PATH, false);
                    } else {
                        MoMoLog.i("未处于WIFI状态，不下载支付APK");
                    }
                }
            } else {
                MoMoLog.w("支付APK未找到");
            }
        }

        @Override
        public void doFailure(Exception error, int errorCode) {

        }

        @Override
        public void doCancel() {

        }
    };


    /**
     * Opens the security center for any user type other than MDKUNormal, and shows a toast
     * otherwise. From MDKNewPersionalCenterActivity it opens the security fragment with request
     * code 120, so that activity gets a result; from any other activity it opens the bind fragment
     * without one.
     */
    public void goBindAuth(Activity activity) {
        if (defaultMDKMomo().getUserType() != MDKUserType.MDKUNormal) {
            Intent it = new Intent(activity, MDKActivitySecurityCenter.class);
            MoMoLog.i("activity: " + it);
            if (activity instanceof MDKNewPersionalCenterActivity) {
                it.putExtra("fromOutSide", false);
                it.putExtra(MDKConstant.KEY_FRAGMENT, MDKConstant.TYPE_CENTER_SECURITY);
                activity.startActivityForResult(it, 120);
            } else {
                it.putExtra(MDKConstant.KEY_FRAGMENT, MDKConstant.TYPE_BIND);
                it.putExtra("fromOutSide", true);
                activity.startActivity(it);
            }
        } else {
            Toast.makeText(activity, "绑定失败，陌陌账号已绑定，请更换陌陌账号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decides how login continues after notices. Update "1" broadcasts the package-specific
     * DONTUPDATE action and goes on to gotoLogin. Update "2" joins the content lines, each
     * followed by a newline, so ["a", "b"] gives "a\nb\n", and shows an optional dialog for must
     * "1" or a forced one for must "2". Any other or empty value shows nothing and never reaches
     * gotoLogin.
     */
    private void handleUpdate(final Activity activity, UpdateInfo updateInfo, final String iconName) {
        MoMoLog.i("处理版本更新");
        String update = updateInfo.getUpdate();
        if (!StringUtils.isEmpty(update)) {
            if (update.equals("1")) { //走原来的流程
                Intent intent = new Intent();
                intent.setAction(SDKKit.defaultkit().getPackageName() + ".com.talvetra.com.DONTUPDATE");
                activity.sendBroadcast(intent);
                gotoLogin(activity, loginListener);
            } else if (update.equals("2")) {
                String must = updateInfo.getMust();
                final String[] contents = updateInfo.getContent();
                final String link = updateInfo.getLink();
                final String appName = updateInfo.getAppName();

                if (!StringUtils.isEmpty(must)) {
                    String content = "";
                    if (contents != null && contents.length > 0) {
                        for (String line : contents) {
                            content += line + "\n";
                        }
                    }

                    if (must.equals("1")) {//不强制更新
                        showUpdateDialog(activity, false, content, link, iconName, appName);
                    } else if (must.equals("2")) {//强制更新
                        showUpdateDialog(activity, true, content, link, iconName, appName);
                    }
                }
            }
        }
    }

    /**
     * The dialog ignores back keys and outside touches, and a forced update also hides the cancel
     * button, so the user must press a button. Confirm binds DownLoadService; then a forced update
     * fails login with CLINET_UPDATE_FORCE, while an optional one continues to gotoLogin. Cancel
     * also continues to gotoLogin.
     */
    private void showUpdateDialog(final Activity activity, final boolean isMustUpdate, String updateItem, final String updateUrl, final String iconName, final String appName) {
        final MAlertUpdateDialog mAlertDialog = new MAlertUpdateDialog(activity);
        mAlertDialog.setIsHideCancelBtn(isMustUpdate);
        mAlertDialog.setCancelable(false);
        mAlertDialog.setBlockKeyCode(true);
        mAlertDialog.setShowKeyboard(false);

        mAlertDialog.customViewDialog("更新提示", updateItem);
        mAlertDialog.setOnConfirmButtonListener("立即更新", new MAlertUpdateDialog.OnConfirmButtonListener() {

            @Override
            public void onConfirmListener() {
                MoMoLog.i(" updateUrl = " + updateUrl + ", iconName = " + iconName);
                Intent intent = new Intent(activity, DownLoadService.class);
                intent.putExtra("link", updateUrl);
                intent.putExtra("pics", iconName);
                intent.putExtra("app_name", appName);
                activity.bindService(intent, new ServiceConnection() {

                    @Override
                    public void onServiceConnected(ComponentName name, final IBinder service) {
                        // The binder is given the activity and the forced flag before startTask,
                        // so the download task has both when it starts.
                        DownLoadService.DownLoadServiceBinder myBinder = (DownLoadService.DownLoadServiceBinder) service;
                        myBinder.setContext(activity);
                        myBinder.setIsMustUpdate(isMustUpdate);
                        myBinder.startTask();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                }, Context.BIND_AUTO_CREATE);
                if (isMustUpdate) {
                    // getLoginListener returns loginVerifyCallback, whose doFailure forwards this
                    // error to the game's loginListener.
                    MDKMomo.defaultMDKMomo().getLoginListener().doFailure(new MDKException(MDKError.CLINET_UPDATE_FORCE, "强制更新,请更新到最新版本后再进行登录,谢谢"), MDKError.CLINET_UPDATE_FORCE);
                } else {
                    gotoLogin(activity, loginListener);
                }
            }
        });
        mAlertDialog.setOnCancelButtonListener("以后再说", new MAlertUpdateDialog.OnCancelButtonListener() {

            @Override
            public void onCancelListener() {
                gotoLogin(activity, loginListener);
            }
        });
    }

    public void setLogoutListener(HttpCallBack lougoutListener) {
        this.logoutListener = lougoutListener;
    }

    public HttpCallBack getLougoutListener() {
        return this.logoutListener;
    }

    /**
     * 删除本地,单机的
     */

    public boolean deleteToken() {
        // Clears the AuthManager login before deleting the stored auth file; the return value is
        // only the deletion result.
        AuthManager.getInstance().logout();
        return deleteAuthFile();
    }

    /**
     * Builds <external storage>/momo.game.sdk.talvetra/<appid>, adding a separator only when the
     * root path lacks a trailing slash. Returns false when no external storage directory is given,
     * and otherwise the result of File.delete, which is also false for a missing file.
     */
    private boolean deleteAuthFile() {
        boolean status;
        File sdcardDir = Environment.getExternalStorageDirectory();
        if (null == sdcardDir) {
            status = false;
        } else {
            //获取绝对路径 sdcard 绝对路径
            String sdPath = sdcardDir.getAbsolutePath();
            //文件路径
            if (sdPath.endsWith("/")) {
                sdPath += "momo.game.sdk.talvetra/" + AuthManager.getInstance().getAppid();
            } else {
                sdPath = sdPath + "/" + "momo.game.sdk.talvetra/" + AuthManager.getInstance().getAppid();
            }
            File mFile = new File(sdPath, "xxxx");
            status = mFile.delete();
        }
        return status;
    }

    /**
     * Only stored and returned here, for other SDK classes to read.
     */
    private MDKActivityCallback activityCallback;//activity的回调

    public void setActivityCallback(MDKActivityCallback activityCallback) {
        this.activityCallback = activityCallback;
    }

    public MDKActivityCallback getActivityCallback() {
        return this.activityCallback;
    }

    private ScreenShotCallback screenCallback;//截屏的回调

    public void setScreenCallback(ScreenShotCallback screenCallback) {
        this.screenCallback = screenCallback;
    }

    public ScreenShotCallback getScreenCallback() {
        return this.screenCallback;
    }

    /**
     * 提供游戏资源加载或者下载完毕之后的接口调用；
     */
    public void resourceLoaded() {
        // The report is sent on a new thread so the network call stays off the caller's thread;
        // any exception is printed and dropped, so the game receives no result.
        new Thread() {
            @Override
            public void run() {
                try {
                    reportResourceLoaded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();

        if (MoMoLog.DEBUG) {
            caseNo = 14;
            Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription: 资源加载/更新完成" + logFooter);
        }
    }

    /**
     * Builds a log entry of log_type "load" and page_type "sdk" and stamps it with the time in
     * seconds, so 12345678 ms gives 12345. It signs the data and time with
     * StringUtils.getStricket, then posts data, time and sign through requestWithAppId from
     * BaseAPI.
     */
    private void reportResourceLoaded() throws MDKException {
        MoMoLog.i("staticsLoadClose----");
        String url = "https://game-log.sdk-vendor.example/3/log/guest";
        Map<String, String> map = new HashMap<>();
        JSONObject data = new JSONObject();
        try {
            data.put("log_type", "load");
            data.put("page_type", "sdk");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", data.toString());
        long currentTime = System.currentTimeMillis() / 1000;
        String sign = StringUtils.getStricket(data.toString(), currentTime);
        map.put("time", currentTime + "");
        map.put("sign", sign);
        requestWithAppId(url, map);

    }

    /**
     * Activity set by the game; showDropzoneMsg shows its message popup on this one, not on the
     * activity field.
     */
    private Activity gameMainActivity;

    /**
     * 设置游戏的主 Activity 参数activity 设置游戏的主Activity ,游戏启动Activity
     */
    public void setGameMainActivity(Activity gameMainActivity) {
        this.gameMainActivity = gameMainActivity;
    }

    public Activity getCurrActivity() {
        return this.gameMainActivity;
    }

    /**
     * 获取本地保存的微信参数，外部无需使用
     */
    public String getWechat() {
        // Reads through the activity field, so it relies on registerWithAppinfo or login having
        // run; "" is passed as the default for a missing value.
        String appid = SharedPreferencesUtil.getStringValueOfFile(activity, "key_wechat_a", "", "other_token");
        return appid;
    }

    /**
     * Only stored and returned here, for other SDK classes to read.
     */
    private HttpCallBack<MDKPersional> switchAccountListener;

    public void setSwitchAccountListener(HttpCallBack<MDKPersional> switchAccountListener) {
        this.switchAccountListener = switchAccountListener;
    }

    public HttpCallBack<MDKPersional> getSwitchAccountListener() {
        return this.switchAccountListener;
    }

    /**
     * 手机号绑定
     */
    public void bindPhone(String phone, String code, HttpCallBack<Boolean> callBack, Activity activity) {

        try {
            // The trimmed number must be exactly 11 digits starting with 1; a bad number and a
            // request exception both reach callBack.doFailure.
            if (!StringUtils.isEmpty(phone) && isValidPhone(phone.trim())) {
                new LoginHttpManager().bind(MDKConstant.TYPE_BIND_PHONE, phone, code, callBack, activity);
            } else {
                callBack.doFailure(
                        new MDKException(MDKError.CLIENT_PHONE_NUMBER, "输入手机号格式错误"),
                        MDKError.CLIENT_PHONE_NUMBER);
            }

        } catch (MDKException e) {
            e.printStackTrace();
            callBack.doFailure(e, e.getErrorCode());
        }
    }

    /**
     * 调用此接口向手机号发送验证码
     *
     * @param phone 手机号码
     */
    public void getSmsVerifyCode(String phone) {

        try {
            MoMoLog.i("调用开放给CP的获取验证码接口");
            // There is no callback: an MDKException is only printed, so the caller learns nothing
            // of a failed request.
            new LoginHttpManager().getCode(phone);
        } catch (MDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * matches requires the whole string to fit, so "12345678901" passes while a leading "+", a
     * space or a twelfth digit fails.
     */
    private static boolean isValidPhone(String mobiles) {
        Pattern p = Pattern.compile("(1)\\d{10}");
        Matcher m = p.matcher(mobiles);
        System.out.println(m.matches() + "---");
        return m.matches();
    }

    /**
     * Final step of login, and the object getLoginListener returns. Success first hands the player
     * to the game's loginListener, then starts the heartbeat and, if isOpenLocation is set,
     * location. It then requests floating-window info, which sets isLoginFinish, game ads, the pay
     * APK and the script download, and uploads crash logs under Configs.DEBUG. With no
     * loginListener stored, none of this runs.
     */
    private HttpCallBack<MDKPersional> loginVerifyCallback = new HttpCallBack() {

        @Override
        public void doSucess(Object o, String[] ss) {
            handleLoginSuccess((MDKPersional) o, ss);
        }

        /**
         * 登陆成功
         */
        public void handleLoginSuccess(final MDKPersional response, final String... string) {
            // Logs string[0], so the success call is expected to carry at least one string.
            MoMoLog.i("response = " + response.toString() + ",string = " + string[0]);
            if (loginListener != null) {
                loginListener.doSucess(response, string);
                heartBeatManager.startHeartBeat();
                if (isOpenLocation) {
                    locationManager.startAutoLoc();
                }
                heartBeatManager.startHeartBeat();

                new LoginHttpManager().getDropzoneSwitchInfo(activity, dropzoneCallback);
                new LoginHttpManager().gameAd(activity);
                downloadPayApk();
                new DownloadLuaScriptHttpManager().getDownloadLuaSciruptUrl(activity);

                if (Configs.DEBUG) {
                    new CrashLogHttpManager().uploadCrashLog(activity);
                }
            } else {
                MoMoLog.i("为传入loginListener");
            }
        }

        /**
         * 登陆异常
         */
        @Override
        public void doFailure(Exception error, int errorCode) {
            // Failure and cancel are forwarded unchanged, so errors from token verification,
            // forced notices and forced updates all reach the game through one listener.
            loginListener.doFailure(error, errorCode);
        }

        @Override
        public void doCancel() {
            loginListener.doCancel();
        }
    };
}
