package com.talvetra.gamesdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * null、空白串以及 "null"（JSON 中的空值）都视为空
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * text 中是否含有 needle
     */
    public static boolean contains(String needle, String text) {
        return needle != null && text != null && text.contains(needle);
    }

    public static boolean containsIgnoreCase(String needle, String text) {
        return needle != null && text != null
                && text.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    public static boolean isURL(String str) {
        if (isEmpty(str)) {
            return false;
        }
        String lower = str.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * md5 摘要，32位小写十六进制
     */
    public static String md5(String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return HexUtils.toHex(digest.digest(str.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String join(String[] array, String separator) {
        if (array == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /**
     * 请求票据：当前秒数的签名
     */
    public static String getStricket() {
        return getStricket("", System.currentTimeMillis() / 1000);
    }

    /**
     * 请求签名：md5(data + time)，time 为与请求一起发送的秒数
     */
    public static String getStricket(String data, long time) {
        return md5((data == null ? "" : data) + time);
    }

    /**
     * 返回 all 中不在 removed 里的元素，保持原顺序；all 为 null 时返回 null
     */
    public static int[] removeArrays(int[] all, int[] removed) {
        if (all == null) {
            return null;
        }
        List<Integer> kept = new ArrayList<Integer>();
        for (int value : all) {
            boolean found = false;
            if (removed != null) {
                for (int r : removed) {
                    if (r == value) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                kept.add(value);
            }
        }
        int[] result = new int[kept.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = kept.get(i);
        }
        return result;
    }
}
