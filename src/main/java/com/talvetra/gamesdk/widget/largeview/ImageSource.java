package com.talvetra.gamesdk.widget.largeview;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Where SubsamplingScaleImageView takes its picture from: a content/file URI or a bitmap in memory.
 */
public final class ImageSource {
    private final Uri uri;
    private final Bitmap bitmap;

    private ImageSource(Uri uri, Bitmap bitmap) {
        this.uri = uri;
        this.bitmap = bitmap;
    }

    public static ImageSource uri(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("uri must not be null");
        }
        return new ImageSource(uri, null);
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap must not be null");
        }
        return new ImageSource(null, bitmap);
    }

    public Uri getUri() {
        return uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
