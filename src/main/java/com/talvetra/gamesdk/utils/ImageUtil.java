package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.talvetra.gamesdk.log.MoMoLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 图片工具类：按尺寸解码、缩放、压缩为字节数组
 */
public class ImageUtil {

    /** 分享缩略图的最大边长 */
    private static final int THUMB_SIZE = 120;
    /** decodeFile 解码后的最大边长 */
    private static final int MAX_DECODE_SIZE = 1280;

    /**
     * 从文件解码，并缩放到不超过 maxWidth x maxHeight（保持宽高比）
     */
    public static Bitmap loadResizedImage(File file, int maxWidth, int maxHeight) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return scaleToFit(bitmap, maxWidth, maxHeight, true);
    }

    /**
     * 按采样率解码，最长边不超过 1280
     */
    public static Bitmap decodeFile(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, MAX_DECODE_SIZE, MAX_DECODE_SIZE);
        options.inJustDecodeBounds = false;
        return scaleToFit(BitmapFactory.decodeFile(path, options), MAX_DECODE_SIZE, MAX_DECODE_SIZE, true);
    }

    /**
     * 从 Uri 解码，并缩放到不超过 maxWidth x maxHeight；失败返回 null
     */
    public static Bitmap loadBitmap(Uri uri, Context context, int maxWidth, int maxHeight) {
        if (uri == null || context == null) {
            return null;
        }
        InputStream is = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            is = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);
            IOUtils.closeQuietly(is);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            is = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            return scaleToFit(bitmap, maxWidth, maxHeight, true);
        } catch (Exception e) {
            MoMoLog.e(e);
            return null;
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * 分享用缩略图：缩小到 120x120 以内（保持宽高比），needRecycle 时回收原图
     */
    public static Bitmap createBitmapThumbnail(Bitmap bitmap, boolean needRecycle) {
        return scaleToFit(bitmap, THUMB_SIZE, THUMB_SIZE, needRecycle);
    }

    /**
     * PNG 格式的字节数组
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        return compress(bmp, Bitmap.CompressFormat.PNG, 100, needRecycle);
    }

    /**
     * JPEG 格式的字节数组
     */
    public static byte[] bmpToByteArrayJPG(Bitmap bmp, boolean needRecycle) {
        return compress(bmp, Bitmap.CompressFormat.JPEG, 85, needRecycle);
    }

    private static byte[] compress(Bitmap bmp, Bitmap.CompressFormat format, int quality, boolean needRecycle) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(format, quality, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 缩放到不超过 maxWidth x maxHeight；已经够小时原样返回
     */
    private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight, boolean recycleSource) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        if (recycleSource && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 使解码后的尺寸不小于目标尺寸的最大 2 的幂采样率
     */
    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        if (width <= 0 || height <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }
}
