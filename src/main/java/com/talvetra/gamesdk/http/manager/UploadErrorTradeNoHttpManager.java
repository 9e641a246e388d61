/*
 * Stores the channel, trade number and error message in fields, then runs an UploadTask on the
 * task pool. The task's background step reads those fields, builds a JSON payload and posts it
 * with requestWithToken. An exception from sending reaches onError, which only logs.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadErrorTradeNoHttpManager extends BaseAPI {

    /**
     * The task reads these fields when it runs, not when it is created, so it sends the values
     * from the latest uploadErrorTradeNo call on this instance.
     */
    private String channel, tradeNo, errorMsg;

    public void uploadErrorTradeNo(String channel, String tradeNo, String errorMsg) {
        this.errorMsg = errorMsg;
        this.channel = channel;
        this.tradeNo = tradeNo;
        new UploadTask(SDKKit.defaultkit().getContext()).executeTaskPool();
    }


    private class UploadTask extends BaseTask<Object, Object, Void> {

        public UploadTask(Context context) {
            super(context);
        }

        @Override
        protected Void executeInBackground(Object... params) throws Exception {
            sendErrorTradeNo();
            return null;
        }

        @Override
        protected void onError(Exception ret) {
            super.onError(ret);
            MoMoLog.i("上传错误订单时出现异常");
        }

        @Override
        protected void onSuccess(Void ret) {
            super.onSuccess(ret);
        }
    }

    private void sendErrorTradeNo() throws MDKException {
        Map<String, String> data = new HashMap<String, String>();
        data.put("data", buildErrorJson());
        requestWithToken(baseUrl + "/2/trade/product/uploadErrorTradeNo", data);
    }

    private String buildErrorJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channel);
            json.put("trade_no", tradeNo);
            // The errorMsg key is left out when the message is null or empty.
            if (!StringUtils.isEmpty(errorMsg)) {
                json.put("errorMsg", errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
