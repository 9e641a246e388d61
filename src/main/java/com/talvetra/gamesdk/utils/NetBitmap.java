package com.talvetra.gamesdk.utils;

import android.graphics.Bitmap;

/**
 * 网络下载的图片及其 Content-Type
 */
public class NetBitmap {
    public Bitmap bitmap;
    public String contentType;
}
