// Stand-in for the Weibo SDK's web page content (com.sina.weibo.sdk.api.WebpageObject).
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;

    @Override
    protected void toBundle(Bundle bundle, String prefix) {
        super.toBundle(bundle, prefix);
        bundle.putString(prefix + "defaultText", defaultText);
    }
}
