/*
 * Fetches one page of the user's consumption records through a token-authenticated request and
 * turns the JSON response into MDKTradeRecordInfo objects. A response without a "record" array
 * yields an empty list. A body that is not a JSON object throws JSONException to the caller.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.bean.MDKTradeRecordInfo;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeRecordHttpManager extends BaseAPI{

    public List<MDKTradeRecordInfo> getTradeRecordInfo(int page) throws MDKException, JSONException {
        return fetchTradeRecords(page);
    }

    private List<MDKTradeRecordInfo> fetchTradeRecords(int page) throws MDKException, JSONException {
        List<MDKTradeRecordInfo> tradeRecordInfos = new ArrayList<MDKTradeRecordInfo>();
        Map<String, String> map = new HashMap<String, String>();
        // The page number is sent as a string parameter.
        map.put("page",""+page);
        String resultString = requestWithToken(baseUrl + "/sdk/profile/consumer-record", map);
        JSONObject jsonObject = new JSONObject(resultString);
        MoMoLog.i("===== 消费记录 ======="+jsonObject.toString());
        JSONArray jsonArray = jsonObject.optJSONArray("record");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json  = jsonArray.getJSONObject(i);
                MDKTradeRecordInfo tradeRecordInfo = new MDKTradeRecordInfo();
                // count is read from the top-level response rather than from the record, so every
                // record in a page carries the same value.
                tradeRecordInfo.setTradeCount(jsonObject.optInt("count"));
                tradeRecordInfo.setProductName(json.optString("product_name"));
                tradeRecordInfo.setProductId(json.optString("productid"));
                tradeRecordInfo.setTotalFee(json.optDouble("total_fee"));
                tradeRecordInfo.setTradeState(json.optString("status"));
                tradeRecordInfo.setUserTradeNo(json.optString("user_trade_no"));
                tradeRecordInfo.setTradeTime(json.optString("trade_time"));
                tradeRecordInfos.add(tradeRecordInfo);

            }
        } else {
            MoMoLog.i("===== 没有消费记录 =======");

        }
        return  tradeRecordInfos;
    }
}
