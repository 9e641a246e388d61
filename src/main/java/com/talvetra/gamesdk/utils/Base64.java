package com.talvetra.gamesdk.utils;

/**
 * Base64 编解码（标准字母表，带填充）
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * 忽略换行等非 Base64 字符
     */
    public static byte[] decode(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
