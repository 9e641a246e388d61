/*
 * Callback that hands over a list of recent ImageInfo entries in one call.
 */
package com.talvetra.gamesdk.bean.mulimagepacker;

import java.util.List;

public interface RecentImagesCallBack {
    public void listRecentImages(List<ImageInfo> imgList);
}
