/*
 * Shared settings: image type codes, a picture suffix, a mutable DEBUG switch, a request code, the
 * APK save location, and two login type arrays.
 */
package com.talvetra.gamesdk.contant;

import com.talvetra.gamesdk.utils.FileUtils;

public class Configs {

    public final static String PICTURE_SUFFIX = ".jpg_";
    public final static int IMAGE_TYPE_ALBUM_96X96 = 10;
    public final static int IMAGE_TYPE_FEEDIMG_S = 15;      // 适应feed缩略大小
    public final static int IMAGE_TYPE_FEEDIMG_L = 16;      // 适应feed显示大小
    public final static int IMAGE_TYPE_URL = 18;
    public final static int IMAGE_TYPE_FEEDIMG_250X250 = 31;// 适应feed缩略大小
    public static boolean DEBUG = false;

    public static final int REQUEST_WEBBIND_ACTIVITY = 120;

    public static final String WECHAT_APK_NAME = "WechatPay.apk";
    /**
     * Built once, when the class loads, from FileUtils.PATH_APP_HOME, so it reflects that value at
     * that time.
     */
    public static final String WECHAT_APK_SAVE_PATH = FileUtils.PATH_APP_HOME + "/apk";
    /**
     * Both arrays are non-final and start null, so any reader must allow for null until something
     * assigns them.
     */
    public static int[] lginPriorityTypes=null;
    public static int[] lginTypes=null;
}
