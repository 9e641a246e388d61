package com.talvetra.gamesdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtils {

    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    public static String getCurrentTimeInString() {
        return getTime(getCurrentTimeInLong());
    }

    /**
     * 毫秒时间格式化为 yyyy-MM-dd HH:mm:ss
     */
    public static String getTime(long timeInMillis) {
        return new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.CHINA).format(new Date(timeInMillis));
    }

    /**
     * 两个毫秒时间之间相隔的自然天数
     */
    public static int getBetweenDay(long time1, long time2) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT, Locale.CHINA);
        long day1 = format.parse(format.format(new Date(time1))).getTime();
        long day2 = format.parse(format.format(new Date(time2))).getTime();
        return (int) Math.round(Math.abs(day1 - day2) / (24.0 * 60 * 60 * 1000));
    }
}
