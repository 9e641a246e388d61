// Stand-in for the Weibo SDK's shared content base (com.sina.weibo.sdk.api.BaseMediaObject).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        thumbData = toBytes(bitmap);
    }

    static byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Writes this object under the given key prefix, as the Weibo client reads it. */
    protected void toBundle(Bundle bundle, String prefix) {
        bundle.putString(prefix + "class", getClass().getName());
        bundle.putString(prefix + "identify", identify);
        bundle.putString(prefix + "title", title);
        bundle.putString(prefix + "description", description);
        bundle.putString(prefix + "actionUrl", actionUrl);
        bundle.putByteArray(prefix + "thumbData", thumbData);
    }
}
