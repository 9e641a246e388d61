// Stand-in for the Weibo SDK's image content (com.sina.weibo.sdk.api.ImageObject): keeps the picture as PNG bytes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        imageData = toBytes(bitmap);
    }

    @Override
    protected void toBundle(Bundle bundle, String prefix) {
        super.toBundle(bundle, prefix);
        bundle.putByteArray(prefix + "imageData", imageData);
    }
}
