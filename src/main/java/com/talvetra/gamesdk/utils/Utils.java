/*
 * Turns strings into hex text of natively encrypted bytes and back, passing the key through to
 * native encrypt and decrypt, and exposes a native emulator check as 1 or 0.
 */
package com.talvetra.gamesdk.utils;

import com.talvetra.gamesdk.log.MoMoLog;

public class Utils {

    public static String L1Encrypt(String inData, int key) {
        MoMoLog.i("1");
        if (inData == null)
            return null;
        MoMoLog.i("2");
        // getBytes here and new String in L1Decrypt both use the platform default charset, so text
        // round-trips only when both sides run with the same default.
        byte bytes[] = inData.getBytes();
        int iLen = bytes.length;
        MoMoLog.i("3");
        byte baout[] = encrypt(bytes, iLen, key);

        String strtd;
        strtd = HexUtils.toHex(baout);
        return strtd;
    }

    public static String L1Decrypt(String inData, int key) {
        MoMoLog.i("11");
        if (inData == null)
            return null;
        MoMoLog.i("12");
        byte[] bytes = HexUtils.fromHex(inData);
        // A null from HexUtils.fromHex is passed back as null, so callers of L1Decrypt must handle
        // null as well as text.
        if (bytes == null)
            return null;
        MoMoLog.i("13");
        int iLen = bytes.length;

        byte baout[] = decrypt(bytes, iLen, key);
        MoMoLog.i("14");
        String strtd = new String(baout);
        return strtd;
    }

    public static int isDeviceEmulator() {
        return isEmulator() ? 1 : 0;
    }

    private static native byte[] encrypt(byte[] orig, int ilen, int fun);

    private static native byte[] decrypt(byte[] orig, int ilen, int fun);

    private static native boolean isEmulator();
}
