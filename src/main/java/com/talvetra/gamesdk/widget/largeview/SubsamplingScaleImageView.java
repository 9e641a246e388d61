package com.talvetra.gamesdk.widget.largeview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.photoview.PhotoView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a possibly very large picture: it is decoded off the main thread at a reduced sample size
 * that still covers the view (or the screen), then can be zoomed and panned.
 */
public class SubsamplingScaleImageView extends PhotoView {
    private ImageSource source;

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(final ImageSource imageSource) {
        this.source = imageSource;
        setImageDrawable(null);
        if (imageSource.getBitmap() != null) {
            setImageBitmap(imageSource.getBitmap());
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int reqWidth = getWidth() > 0 ? getWidth() : dm.widthPixels;
        final int reqHeight = getHeight() > 0 ? getHeight() : dm.heightPixels;
        final ContentResolver resolver = getContext().getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(resolver, imageSource.getUri(), reqWidth, reqHeight);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // a newer setImage wins over a slow decode
                        if (source == imageSource && bitmap != null) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, "ssiv-decode").start();
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            // zooming in up to twice still looks sharp
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= reqWidth * 2 && bounds.outHeight / (sample * 2) >= reqHeight * 2) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = resolver.openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            MoMoLog.e("decode " + uri + " failed: " + e);
            return null;
        }
    }
}
