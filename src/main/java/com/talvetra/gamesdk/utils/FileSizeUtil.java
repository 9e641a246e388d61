package com.talvetra.gamesdk.utils;

import java.io.File;

/**
 * 文件大小工具类
 */
public class FileSizeUtil {

    /**
     * crash 日志目录的大小，单位 MB；目录不存在时为 0
     */
    public static double getCrashFolderSize(String dirPath) {
        if (dirPath == null) {
            return 0;
        }
        return getSize(new File(dirPath)) / (1024.0 * 1024.0);
    }

    private static long getSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
