package com.talvetra.gamesdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

    /**
     * 格式 yyyyMMddHHmmss，可用于文件名
     */
    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date);
    }
}
