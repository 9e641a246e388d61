/*
 * Process-wide singleton holding the login token; token, user type and app settings live in the
 * momo_sdk_new preferences file, and user id, name and token in user_info. The stored Activity is
 * the Context for every preference access, so init, saveLogin or setOther must run before the
 * getters. getToken prefers the in-memory token and falls back to preferences. Guest logins also
 * write the token to a file on external storage, which deleteGameToken removes.
 */
package com.talvetra.gamesdk.http.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class AuthManager {
    private String token ;
    private String vtoken;
    private Activity activity;
    private MDKPersional persional;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class loading runs
     * that initialisation once.
     */
    private static class InstanceHolder {
        private static final AuthManager INSTANCE = new AuthManager();
    }

    private AuthManager() {
        activity = null;
    }

    public void init(Activity activty) {
        this.activity = activty;
    }

    public static AuthManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Writes token and type to preferences, mirrors the token into user_info, and sets the
     * activity that later reads use.
     */
    void saveLogin(String token,int type, Activity activty ) {
        MoMoLog.i("设置token===");
        this.activity = activty;
        this.token = token;
        SharedPreferencesUtil.saveValueTOFile(activty, "token", token, "momo_sdk_new");
        SharedPreferencesUtil.saveValueTOFile(activty, "type", type ,"momo_sdk_new");
        // guest accounts also keep their token on external storage
        if(type== 3){
            saveGameToken(token);
        }
        saveToken(token);
    }

    /**
     * These user_info writes call the activity directly, so they throw NullPointerException if no
     * activity was set; apply writes asynchronously.
     */
    void saveUserId(String uid){
        SharedPreferences userInfo = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString("key_userid", uid);
        editor.apply();
    }

    void saveUserName(String name){
        SharedPreferences userInfo = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString("key_username", name);
        editor.apply();
    }

    void saveToken(String token){
        SharedPreferences userInfo = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString("key_token", token);
        editor.apply();
    }
    void clearUserInfo(){
        SharedPreferencesUtil.clearFile(activity,"user_info");
    }

    public void setOther(String other,Activity activty ) {
        this.activity = activty;
        MoMoLog.i("设置登录历史");
        SharedPreferencesUtil.saveValueTOFile(activty, "others", other, "other_token");
    }

    public String getOther(){
        return SharedPreferencesUtil.getStringValueOfFile(activity, "others", "","other_token");
    }
    /**
     * A null in-memory token, as after a process restart or logout, reads the saved value instead,
     * defaulting to an empty string, which isAuth treats as not logged in.
     */
    public String getToken() {
        if(token!= null)
            return token;
        else{
            MoMoLog.i("内存没有token，需要从SP中获取，");
            return SharedPreferencesUtil.getStringValueOfFile(activity, "token", "","momo_sdk_new");
        }

    }

    public void setVtoken(String vtoken) {
        this.vtoken = vtoken;
    }

    public String getVtoken() {
        return vtoken;
    }

    public  void setPersional(MDKPersional persional) {
        this.persional = persional;
    }

    public  MDKPersional getPersional() {
        return persional;
    }

    public boolean isAuth() {
        return !StringUtils.isEmpty(getToken());
    }

    /**
     * Clears only the token and type keys; user_info, vtoken and persional are untouched, so
     * callers clear those separately, as BaseAPI does with clearUserInfo.
     */
    public void logout() {
        token = null;
        SharedPreferencesUtil.clearValue(activity, "token","momo_sdk_new" );
        SharedPreferencesUtil.clearValue(activity, "type","momo_sdk_new" );
    }

    public String getAppid(){
        return   SharedPreferencesUtil.getStringValueOfFile(activity,"appID","","momo_sdk_new");
    }
    public String getRedirectUrl(){
        return   SharedPreferencesUtil.getStringValueOfFile(activity,"redirect_url","","momo_sdk_new");
    }
    public String getScheme(){
        return   SharedPreferencesUtil.getStringValueOfFile(activity,"scheme","","momo_sdk_new");
    }

    /**
     * Returns -1 when no type has been saved.
     */
    public int getType(){
        return   SharedPreferencesUtil.getIntValueOfFile(activity,"type",-1,"momo_sdk_new");
    }
    /**
     * Path is external storage plus momo.game.sdk.talvetra/<appID>/xxxx, and the trailing-slash
     * check avoids a doubled separator. Both branches write the same file; the first creates the
     * directories first.
     */
    private void saveGameToken(String token) {
        File sdCardDir = Environment.getExternalStorageDirectory();
        if (sdCardDir != null) {
            MoMoLog.i("保存游客token");
            String absolutePath = sdCardDir.getAbsolutePath();
            String writePath = "";
            if (absolutePath.endsWith("/")) {
                writePath = absolutePath+"momo.game.sdk.talvetra/"+ getAppid();
            } else {
                writePath = absolutePath  +"/momo.game.sdk.talvetra/"+ getAppid();
            }
            MoMoLog.i("保存游客token writePath = " + writePath);
            File file = new File(writePath);
            if (!file.exists()) {

                try {
                    file.mkdirs();
                    File path = new File(file, "xxxx");
                    MoMoLog.i("保存游客token path = " + file.getAbsolutePath());
                    FileUtils.writeStr(path, token);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                File path = new File(file, "xxxx");
                MoMoLog.i("保存游客token path = " + file.getAbsolutePath());
                try {
                    FileUtils.writeStr(path, token);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Builds the same path as saveGameToken, so appID must still be stored when this runs; only
     * the file is deleted, and a failed delete is ignored.
     */
    void deleteGameToken() {
        MoMoLog.i("删除游客token");
        File sdCardDir = Environment.getExternalStorageDirectory();

        if (sdCardDir != null) {
            String absolutePath = sdCardDir.getAbsolutePath();
            String writePath = "";
            if (absolutePath.endsWith("/")) {
                writePath = absolutePath+"momo.game.sdk.talvetra/"+getAppid();
            } else {
                writePath = absolutePath  +"/momo.game.sdk.talvetra/"+getAppid();
            }
            File file = new File(writePath, "xxxx");
            file.delete();
        }
    }

    /**
     * True when the version number reported by SDKKit is at least 77.
     */
    public boolean isSupportGameSDK(){
        return SDKKit.defaultkit().getMomoVersion()>=77;
    }
}
