// Stand-in for the WeChat SDK's text content (com.tencent.mm.sdk.modelmsg.WXTextObject).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_wxtextobject_text", text);
    }
}
