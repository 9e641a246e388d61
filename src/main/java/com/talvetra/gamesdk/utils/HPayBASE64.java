package com.talvetra.gamesdk.utils;

/**
 * 话费支付短信内容的 Base64 解码
 */
public class HPayBASE64 {

    /**
     * 内容为空或不是合法的 Base64 时返回 null
     */
    public static byte[] decode(String data) {
        if (data == null) {
            return null;
        }
        try {
            return java.util.Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
