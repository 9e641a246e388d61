// Stand-in for the Weibo SDK's share answer (com.sina.weibo.sdk.api.share.BaseResponse): 0 ok, 1 cancelled, 2 failed.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;

    /** Writes this answer as the extras the Weibo client sends back to the sharing activity. */
    public void toBundle(Bundle bundle) {
        bundle.putInt("_weibo_resp_errcode", errCode);
        bundle.putString("_weibo_resp_errstr", errMsg);
        bundle.putString("_weibo_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_weibo_resp_errcode");
        errMsg = bundle.getString("_weibo_resp_errstr");
        transaction = bundle.getString("_weibo_transaction");
    }
}
