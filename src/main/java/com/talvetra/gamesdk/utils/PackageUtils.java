package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 应用包工具类
 */
public class PackageUtils {

    public static boolean isPkgInstalled(Context context, String packageName) {
        return getAppVersionCode(context, packageName) != -1;
    }

    /**
     * 已安装应用的 versionCode，未安装时返回 -1
     */
    public static int getAppVersionCode(Context context, String packageName) {
        if (context == null || StringUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info == null ? -1 : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * 打开系统安装界面安装指定路径的 APK
     */
    public static boolean installNormal(Context context, String filePath) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.exists() || !file.isFile() || file.length() <= 0) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(installUri(context, file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return true;
    }

    /**
     * The address the installer reads a downloaded package from. From Android 7 no file:// address
     * may leave the app: it is the app's FileProvider (authority: package name + ".fileprovider").
     */
    public static Uri installUri(Context context, File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
    }
}
