/*
 * Loads one Image's bitmap on a background pool: decode the disk cache file if present, otherwise
 * download it and write it back as JPEG. start picks the pool from whether the cache file exists
 * and from SDKKit.isWifi. run ends by passing the bitmap, or null on any failure, to the
 * registered callbacks.
 */
package com.talvetra.gamesdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadImageTask extends CallbackTask<Bitmap> {

    /**
     * Fixed pool sizes: 10 threads for disk reads, 3 for downloads on Wi-Fi and 2 otherwise.
     */
    private static TaskExecutor localExecutor = new TaskExecutor(10, 10);
    private static TaskExecutor normalExecutor = new TaskExecutor(2, 2);
    private static TaskExecutor wifiExecutor = new TaskExecutor(3, 3);
    Image image = null;


    LoadImageTask(Image image) {
        super();
        this.image = image;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            File targetFile = image.getCacheFile();

            if (targetFile.exists()) {
                bitmap = decodeCacheFile(targetFile);
            }

            // Reached when the file is missing or fails to decode.
            if (bitmap == null) {
                if (image.isUrlAddress()) {
                    bitmap = downloadBitmap(image.getImageUrl());
                } else {
                    if (image.getType() == Image.TYPE_PHOTO) {
                        bitmap = downloadBitmap(image.getImageUrl());
                    } else if (image.getType() == Image.TYPE_FEED) {
                        bitmap = downloadBitmap(image.getImageUrl());
                    }
                }
                if (bitmap != null) {
                    // Only freshly downloaded bitmaps are written; quality 85 of 100 re-encodes
                    // the image as JPEG whatever its source format.
                    OutputStream os = new FileOutputStream(targetFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
                    os.close();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            MoMoLog.i(bitmap + "  bitmap======");
            // In finally so callbacks fire on success, null result and exceptions alike;
            // ImageViewCallback relies on this to clear the loading flag.
            notifyCallbacks(bitmap);
        }
    }

    static Bitmap downloadBitmap(String iurl) throws Throwable {
        HttpURLConnection conn = null;

        Bitmap bitmap = null;
        try {
            URL url = new URL(iurl);
            conn = (HttpURLConnection) url.openConnection();
            // Connect timeout 150000 ms is 150 s; read timeout 600000 ms is 10 minutes.
            conn.setConnectTimeout(150000);
            conn.setReadTimeout(600000);
            conn.setRequestMethod("GET");
            InputStream inStream = conn.getInputStream();
            try {
                // The whole body is buffered in memory before decoding; an empty body or bytes
                // BitmapFactory cannot decode yield null.
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len = -1;
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                inStream.close();
                byte[] bytes = outStream.toByteArray();
                if (bytes != null && bytes.length > 0) {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                return bitmap;
            } catch (Exception e) {
                throw e;
            }
        } catch (Throwable e) {
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    void start() {
        // cached files load from disk; downloads are throttled by network type
        if (image.getCacheFile().exists()) {
            localExecutor.execute(this);
        } else {
            if (SDKKit.isWifi()) {
                wifiExecutor.execute(this);
            } else {
                normalExecutor.execute(this);
            }
        }
    }

    static Bitmap decodeCacheFile(File imageFile) throws IOException {
        if (!imageFile.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(imageFile.getPath());
    }

}
