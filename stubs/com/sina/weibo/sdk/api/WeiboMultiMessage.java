// Stand-in for the Weibo SDK's message of several parts (com.sina.weibo.sdk.api.WeiboMultiMessage).
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMultiMessage {
    public TextObject textObject;
    public BaseMediaObject mediaObject;

    public void toBundle(Bundle bundle) {
        if (textObject != null) {
            textObject.toBundle(bundle, "_weibo_message_text_");
        }
        if (mediaObject != null) {
            mediaObject.toBundle(bundle, "_weibo_message_media_");
        }
    }

    public boolean checkArgs() {
        return textObject != null || mediaObject != null;
    }
}
