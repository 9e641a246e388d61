/*
 * Sends analytics events to the game log service, each on its own new thread so callers never wait
 * on the network. Guest events go to the log/guest path with a JSON payload, a time in seconds and
 * a signature that StringUtils.getStricket derives from both. Events for a logged-in user go to
 * log/user through requestWithToken with the payload only and no time or signature. An
 * MDKException is printed and otherwise dropped.
 */
package com.talvetra.gamesdk.http.manager;

import android.app.Activity;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticsManager extends BaseAPI{

    public static final String GAME_LOG_URL = "https://game-log.gameservice.example/3/";
    /**
     * 上传SDK事件
     */
    public void staticsSdkEvent(final String pageId,final String btn_id,final String action){
        new Thread(){

            @Override
            public void run() {
                try {
                    sendSdkEvent(pageId,btn_id,action);
                } catch (MDKException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    private void sendSdkEvent(String pageId,String btn_id,String action) throws MDKException {
        String url = GAME_LOG_URL + "log/guest";
        Map<String, String> map = new HashMap<>();
        long currentTime = System.currentTimeMillis()/1000;
        JSONObject data = new JSONObject();
        try {
            data.put("log_type","sdk_event");
            data.put("page_id",pageId);
            data.put("btn_id",btn_id);
            data.put("action",action);
            data.put("page_type","sdk");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The signature is built from the same JSON text and second-resolution time placed in the
        // map, so the server can check the pair together.
        String sign = StringUtils.getStricket(data.toString(), currentTime);
        map.put("data",data.toString());
        map.put("time",""+currentTime);
        map.put("sign",sign);
        requestWithAppId(url, map);
    }
    /**
     * 上传SDK事件(登陆状态)
     */
    public void staticsSdkEventLogined(final String pageId,final String btn_id,final String action){
        new Thread(){

            @Override
            public void run() {
                try {
                    sendUserEvent(pageId,btn_id,action,null,null);
                } catch (MDKException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * 上传SDK事件及附加数据(登陆状态)
     */
    public void staticsSdkEventLoginedWithData(final String pageId, final String btn_id, final String action, final JSONObject jsonObject, final String logType){
        new Thread(){

            @Override
            public void run() {
                try {
                    sendUserEvent(pageId,btn_id,action,jsonObject,logType);
                } catch (MDKException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    private void sendUserEvent(String pageId, String btn_id, String action, JSONObject jsonObject,String logType) throws MDKException {
        String url = GAME_LOG_URL + "log/user";
        Map<String, String> map = new HashMap<>();
        JSONObject data = new JSONObject();
        try {
            // A null or empty logType defaults to "sdk_event".
            if (StringUtils.isEmpty(logType)) {
                data.put("log_type", "sdk_event");
            } else {
                data.put("log_type", logType);
            }
            data.put("page_id",pageId);
            data.put("btn_id",btn_id);
            data.put("action",action);
            data.put("page_type","sdk");
            // Extra keys are copied after the fixed fields, so a key such as page_id in jsonObject
            // overwrites the value set above. A JSONException on one key stops the copying, but
            // the fields already set are still sent.
            if (jsonObject != null) {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    String value = jsonObject.getString(key);
                    data.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data",data.toString());
        requestWithToken(url, map);
    }
    /**
     * 应用启动
     */
    public void staticsLaunch(final Activity activity){
        MoMoLog.i("staticsLaunch----");
        new Thread(){
            @Override
            public void run() {
                try {
                    sendLaunchEvent(activity);
                    // The first-launch flag is set only after sendLaunchEvent returns, so the
                    // first launch reports is_first 1 and later ones report 0. If sending throws,
                    // the flag stays unset and the next launch reports 1 again.
                    if (SharedPreferencesUtil.getIntValueOfFile(activity,"is_first",-1,"momo_sdk_new")!=1) {
                        SharedPreferencesUtil.saveValueTOFile(activity,"is_first",1,"momo_sdk_new");
                    }
                } catch (MDKException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    private void sendLaunchEvent(Activity activity) throws MDKException {
        MoMoLog.i("staticsLaunchClose----");

        String url = GAME_LOG_URL + "log/guest";
        Map<String, String> map = new HashMap<String, String>();
        JSONObject data = new JSONObject();
        try {
            data.put("log_type","launch");
            data.put("page_type","sdk");
            // A missing flag reads as -1, which counts as a first launch.
            if(SharedPreferencesUtil.getIntValueOfFile(activity,"is_first",-1,"momo_sdk_new")!=1) {
                data.put("is_first",1);
            }else{
                data.put("is_first",0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data",data.toString());
        long currentTime = System.currentTimeMillis()/1000;
        String sign = StringUtils.getStricket(data.toString(), currentTime);
        map.put("time",""+currentTime);
        map.put("sign",sign);
        requestWithAppId(url, map);
    }


}
