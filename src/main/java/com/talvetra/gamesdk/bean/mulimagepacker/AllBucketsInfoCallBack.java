/*
 * Callback that receives the full list of ImageBucketInfo entries in one call.
 */
package com.talvetra.gamesdk.bean.mulimagepacker;

import java.util.List;

public interface AllBucketsInfoCallBack {
    public abstract void callBucketsInfo(List<ImageBucketInfo> allInfo);
}
