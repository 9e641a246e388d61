// Stand-in for the Weibo SDK's share request (com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest).
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;

    void toBundle(Bundle bundle) {
        bundle.putString("_weibo_transaction", transaction);
        multiMessage.toBundle(bundle);
    }
}
