/*
 * Looks up the device's public IP from a fixed text URL on a new thread and stores it in shared
 * preferences under "userip". The HTTP helper used depends on HostFailover's strategy flag.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;

import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

import org.json.JSONObject;

public class UserIpManager {
    private final static String USER_IP_URL = "https://game.gameservice.example/service/getip.txt";

    public void getUserIp(Context context){
        fetchUserIp(context);
    }

    private void fetchUserIp(final Context context){
        new Thread(){
            @Override
            public void run() {
                try {
                    // Cleared first, so a failed or empty response leaves an empty value rather
                    // than a stale IP.
                    SharedPreferencesUtil.saveValue(context, "userip", "");
                    byte[] resultByte;
                    if (!HostFailover.getInstance().isUseNewReferee()) {
                        resultByte = DirectHttpConnector.request(USER_IP_URL, null, null, null);
                    } else {
                        resultByte = HttpRequester.upload(USER_IP_URL, null, null, null);
                    }
                    if (resultByte != null && resultByte.length > 0) {
                        String result = new String(resultByte);
                        // A response without a "data" object makes optJSONObject return null, so
                        // this line throws. The catch below absorbs it and the empty value stays.
                        String ip = new JSONObject(result).optJSONObject("data").optString("ip");
                        SharedPreferencesUtil.saveValue(context, "userip", ip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

}
