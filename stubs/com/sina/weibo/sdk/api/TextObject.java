// Stand-in for the Weibo SDK's text content (com.sina.weibo.sdk.api.TextObject).
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class TextObject extends BaseMediaObject {
    public String text;

    @Override
    protected void toBundle(Bundle bundle, String prefix) {
        super.toBundle(bundle, prefix);
        bundle.putString(prefix + "text", text);
    }
}
