/*
 * Declares a progress-style callback that takes a status code and three long values; the constants
 * name the status codes, with -1 marking an error.
 */
package com.talvetra.gamesdk.activity;

/** SDK提供的图片处理统一接口 */
public interface ImageProessCallback {
    
    public static final int STATUS_PREPARE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISH = 2;
    public static final int STATUS_GONE = 3;
    public static final int STATUS_INIT = 4;
    public static final int STATUS_ERROR = -1;
	
	
    public void callback(int status, long length, long total, long time);
}
