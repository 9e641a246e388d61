/*
 * Describes one image bucket: its id, name, image count, highest image id, how many of its images
 * are selected, and which source it came from.
 */
package com.talvetra.gamesdk.bean.mulimagepacker;

import com.talvetra.gamesdk.utils.StringUtils;

public class ImageBucketInfo {
    public String mBucketId;
    public String mBucketName;
    public int mImageCount;
    public int mMaxImageId;
    public int mSelectImgNum = 0;
    /**
     * Starts at -1, which matches neither IMAGE_SOURCE_INTERNAL nor IMAGE_SOURCE_EXTERNAL, so an
     * unassigned source stays distinguishable.
     */
    public int mSource = -1;

    public final static int IMAGE_SOURCE_INTERNAL = 1;
    public final static int IMAGE_SOURCE_EXTERNAL = 2;

    public boolean isScreenshot() {
        // Treats the bucket as screenshots when StringUtils matches "screenshot" ignoring case, or
        // one of three Chinese terms for screenshot or capture. The first match returns true.
        if (StringUtils.containsIgnoreCase("screenshot", mBucketName)
                || StringUtils.contains("截图", mBucketName)
                || StringUtils.contains("截屏", mBucketName)
                || StringUtils.contains("捕捉", mBucketName)) {
            return true;
        }

        return false;
    }
    
    @Override
    public String toString() {
        return "ImageBucketInfo [mBucketId=" + mBucketId + ", mBucketName="
                + mBucketName + ", mImageCount=" + mImageCount
                + ", mMaxImageId=" + mMaxImageId + ", mSelectImgNum="
                + mSelectImgNum + ", mSource=" + mSource + "]";
    }
}
