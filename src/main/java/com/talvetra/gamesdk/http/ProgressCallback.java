package com.talvetra.gamesdk.http;

import java.net.HttpURLConnection;

public interface ProgressCallback {

    /** 初始化状态 **/
    public static final int STATUS_INIT = 1;
    /** 下载错误的状态 **/
    public static final int STATUS_ERROR = 2;
    /** 下载中状态 **/
    public static final int STATUS_RUNNING = 3;
    /** 下载完成状态 **/
    public static final int STATUS_FINISH = 4;
    /** 用户中断状态 **/
    public static final int STATUS_STOP = 5;

    /** 是否中断下载 */
    public boolean isStop();

    /**
     * 
     * @param completeSize
     *            已下载的长度
     * @param totalSize
     *            总长度
     * @param status
     *            下载状态
     */
    public void callback(long completeSize, long totalSize, int status, HttpURLConnection urlConnection);

}
