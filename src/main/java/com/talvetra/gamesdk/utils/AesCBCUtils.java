/*
 * AES in CBC mode with PKCS5 padding, using the caller's 16-character key and one fixed IV shared
 * by both methods, so text encrypted here decrypts only through decrypt with the same key. encrypt
 * turns the ciphertext into text by Base64-encoding it twice, and decrypt undoes that with two
 * decodes before deciphering.
 */
package com.talvetra.gamesdk.utils;

import android.annotation.SuppressLint;

import com.talvetra.gamesdk.log.MoMoLog;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密包装类
 */
@SuppressLint("DefaultLocale")
public class AesCBCUtils {

    /**
     * 固定公钥
     */
    public static final String PUBLIC_KEY = "YOUR_AES_KEY_16B";

    /**
     * 偏移量
     */
    private static final String IV_KEY = "ZigULaoyNevFdRED";

    /**
     * Returns null when the key is null or not 16 characters long, and an empty string for empty
     * input. Otherwise it returns the double-Base64 text; cipher errors propagate to the caller.
     */
    @SuppressLint("TrulyRandom")
    public static String encrypt(String sSrc, String KEY) throws Exception {
        String result = null;
        if (KEY == null) {
            MoMoLog.w("Key为空null");
        } else if (KEY.length() != 16) {
            MoMoLog.w("Key长度不是16位");
        } else if (StringUtils.isEmpty(sSrc)) {
            MoMoLog.w("加密内容为空");
            result = "";
        } else {
            // The key and plaintext use the default charset, while decrypt reads the key as ASCII,
            // so the two agree only for ASCII keys.
            byte[] raw = KEY.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
            IvParameterSpec iv = new IvParameterSpec(IV_KEY.getBytes());//使用CBC模式，需要一个向量iv
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(sSrc.getBytes());
            MoMoLog.i("加密后内容：" + Base64.encode(Base64.encode(encrypted).getBytes()));
            result = Base64.encode(Base64.encode(encrypted).getBytes());
        }
        return result;


    }

    /**
     * 使用指定密钥进行解密
     */
    public static String decrypt(String sSrc, String KEY) throws Exception {
        // A null or wrong-length key gives null and empty input gives an empty string. Any failure
        // while decoding or deciphering, such as bad padding from a wrong key, is caught and also
        // gives null.
        String result = null;
        try {
            if (KEY == null) {
                MoMoLog.w("Key为空null");
                result = null;
            } else if (KEY.length() != 16) {
                MoMoLog.w("Key长度不是16位");
                result = null;
            } else if (StringUtils.isEmpty(sSrc)) {
                MoMoLog.w("解密内容为空");
                result = "";
            } else {
                byte[] raw = KEY.getBytes("ASCII");
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec iv = new IvParameterSpec(IV_KEY.getBytes());
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
                MoMoLog.i("解密前内容：" + sSrc);
                byte[] encrypted = Base64.decode(Base64.decode(sSrc.getBytes()));
                try {
                    byte[] original = cipher.doFinal(encrypted);
                    result = new String(original);
                } catch (Exception e) {
                    result = null;
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }
}
