/*
 * Listener notified each time a single image is selected or deselected.
 */
package com.talvetra.gamesdk.bean.mulimagepacker;

public interface ImageSelectChangeListener {

    /**
     * 当图片选择改变（选中、未选中）时，调用此方法
     * 
     * @param imageInfo
     *            图片信息
     */
    public void onChanged(ImageInfo imageInfo);
}
