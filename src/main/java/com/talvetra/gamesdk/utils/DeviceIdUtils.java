/*
 * Keeps a device id, a name-based UUID, in two copies: an L1Encrypt-encoded file in the external
 * files directory and a preferences entry. The constructor rewrites both copies with a freshly
 * generated id. Reads take the file copy first, replace it when its length is wrong, and otherwise
 * fall back to preferences. Preferences are refilled from the file, or from a new id, whenever
 * they are empty.
 */
package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talvetra.gamesdk.log.MoMoLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 获取机器码的工具类
 */
public class DeviceIdUtils {

    /**
     * MARK names the id file and is the preferences-file argument; SIGN is the preferences key and
     * the name of the file the constructor deletes.
     */
    private static final String MARK = "xxxo";
    private static final String SIGN = "xxxa";
    private Context context = null;


    /**
     * Whichever branch runs, the file gets a new id, and preferences then get the result of a
     * second generateDeviceId call. Both calls hash the same device data, so the two copies match.
     */
    public DeviceIdUtils(Context context) {
        this.context = context;
        File externalFileDir = FileUtils.getExternalFileDir();
        if (externalFileDir != null) {
            File file = new File(externalFileDir, SIGN);

            if (file.exists()) {
                file.delete();
                writeDeviceIdFile(generateDeviceId());
            } else {
                writeDeviceIdFile(generateDeviceId());
            }
        }
        saveDeviceIdPrefs(generateDeviceId());
    }


    /**
     * Lookup order is preferences, then the decoded file, then a new id. Each fallback writes its
     * value back, so the next call is answered from preferences.
     */
    private  String getDeviceIdPrefs() {
        String string = SharedPreferencesUtil.getStringValueOfFile(context, SIGN, "", MARK);
        if (StringUtils.isEmpty(string)) {
            string = Utils.L1Decrypt(readDeviceIdFile(), 19);
            if (StringUtils.isEmpty(string)) {
                string = generateDeviceId();
                saveDeviceIdPrefs(string);
            } else {
                saveDeviceIdPrefs(string);
            }
        }
        return string;
    }

    public String getDeviceIdFile() {
        String str = readDeviceIdFile();
        MoMoLog.i("获取deviceId后，调用解密方法" + str);

        // An empty file read becomes "" without being decoded, and the preferences copy is then
        // used.
        if (StringUtils.isEmpty(str)) {
            str = "";
        } else {
            str = Utils.L1Decrypt(str, 19);
        }

        MoMoLog.i("file id===" + str);
        if (StringUtils.isEmpty(str)) {
            str = getDeviceIdSP();
        }
        return str;
    }

    public String getDeviceIdSP() {
        return getDeviceIdPrefs();
    }

    /**
     * 存入SharedPrefs
     */
    private  void saveDeviceIdPrefs(String deviceId) {
        SharedPreferencesUtil.saveValueTOFile(context, SIGN, deviceId, MARK);
    }

    /**
     * 存入外部存储
     */
    private void writeDeviceIdFile(String deviceId) {
        MoMoLog.i("saveDeviceIdFile =======");
        File externalFileDir = FileUtils.getExternalFileDir();
        if (externalFileDir != null) {
            File sign = new File(externalFileDir, MARK);


            try {
                FileUtils.writeStr(sign, Utils.L1Encrypt(deviceId, 19));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private String readDeviceIdFile() {
        File data_dir = FileUtils.getExternalFileDir();
        if (data_dir != null) {
            File imeiFile = new File(data_dir, MARK);
            try {
                MoMoLog.i("获取之前str+ " + imeiFile.getPath());
                String str = FileUtils.readStr(imeiFile);
                MoMoLog.i(str + "  str+ " + imeiFile.getPath());
                // Non-empty contents whose length is not exactly 72 count as corrupt. The file is
                // replaced with a new id, and that id's encoded form is returned.
                if (!StringUtils.isEmpty(str) && str.length() != 72) {
                    imeiFile.delete();
                    String deviceId = generateDeviceId();
                    writeDeviceIdFile(deviceId);
                    str = Utils.L1Encrypt(deviceId, 19);
                }

                return str;
            } catch (IOException e) {
                MoMoLog.i("IOException");
                e.printStackTrace();
            }
        }

        // Reached when there is no external files directory or the read throws IOException.
        return "";
    }

    /**
     * 根据Build中的设备信息生成机器码
     */
    private String buildDeviceIdFromBuild() {
        // Because % binds before + and the left operand is a String, each length's last digit is
        // appended rather than summed. For example, a BRAND of length 7 adds "7" and a MODEL of
        // length 12 adds "2".
        String fromBuild = "1602" + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
                + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10 + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10 + Build.USER.length() % 10;

        if (StringUtils.isEmpty(fromBuild)) {
            fromBuild = "";
        }

        return fromBuild;
    }

    /**
     * 生成设备id：优先使用android id，其次设备IMEI，再次Build信息，都不可用时使用随机UUID
     */
    private String generateDeviceId() {
        if (context == null)
            return "";

        UUID deviceUuid;

        // An empty Android ID, or one equal to the fixed value listed below, is skipped in favour
        // of the telephony device id.
        String androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);

        MoMoLog.i("androidId======" + androidId);

        try {
            if (StringUtils.isEmpty(androidId)
                    || "9774d56d682e549c".equals(androidId)) {
                final String deviceId = ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getDeviceId();

                MoMoLog.i("deviceId======" + deviceId);

                if (!StringUtils.isEmpty(deviceId)) {
                    // nameUUIDFromBytes is deterministic, so the same input bytes always give the
                    // same 36-character id.
                    deviceUuid = UUID.nameUUIDFromBytes(deviceId
                            .getBytes("UTF-8"));
                } else {
                    final String uid = buildDeviceIdFromBuild();
                    MoMoLog.i("uid=====" + uid);
                    if (!StringUtils.isEmpty(uid)) {
                        deviceUuid = UUID.nameUUIDFromBytes(uid
                                .getBytes("UTF-8"));
                    } else {
                        deviceUuid = UUID.randomUUID();
                    }
                }
            } else {
                deviceUuid = UUID
                        .nameUUIDFromBytes(androidId.getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        String uuid = deviceUuid.toString();
        return uuid;
    }

}
