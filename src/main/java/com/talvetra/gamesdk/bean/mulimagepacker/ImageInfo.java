/*
 * A mutable record for one image: bucket, id, path, selection flag, whether it came from the
 * camera, and its source, with -1 or null meaning unset.
 */
package com.talvetra.gamesdk.bean.mulimagepacker;

public class ImageInfo {
    public String mBucketId = null;
    public int mImageId = -1;
    public String mImagePath = null;
    public boolean mSelected = false;
    public boolean useCamera = false; // 是否拍照
    public int mSource = -1;
    public final static int IMAGE_SOURCE_INTERNAL = 1;
    public final static int IMAGE_SOURCE_EXTERNAL = 2;
}
