package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.talvetra.gamesdk.log.MoMoLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件工具类，SDK 的外部目录为 PATH_APP_HOME
 */
public class FileUtils {

    public static final String PATH_APP_HOME = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/momo.game.sdk.talvetra";

    public static boolean isExternalAvaliable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SDK 的外部存储目录，存储卡不可用时返回 null
     */
    public static File getExternalFileDir() {
        if (!isExternalAvaliable()) {
            return null;
        }
        return mkdirs(new File(PATH_APP_HOME));
    }

    public static File getSdkDir() {
        return getExternalFileDir();
    }

    /**
     * 图片等临时文件的缓存目录
     */
    public static File getCaCheDir() {
        return mkdirs(new File(PATH_APP_HOME, "cache"));
    }

    /**
     * 以 id（或地址）的 md5 为名的图片缓存文件
     */
    public static File getImageFile(String imageId) {
        return new File(mkdirs(new File(PATH_APP_HOME, "image")), StringUtils.md5(imageId));
    }

    /**
     * 以 JPEG 写入 file，返回 file
     */
    public static File saveImageFile(Bitmap bitmap, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        OutputStream os = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } finally {
            IOUtils.closeQuietly(os);
        }
        return file;
    }

    /**
     * 将图片以 JPEG 存入缓存目录，文件名为 name.jpg
     */
    public static File storeImage(String name, Bitmap bitmap) {
        File file = new File(getCaCheDir(), name + ".jpg");
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os)) {
                return null;
            }
        } catch (IOException e) {
            MoMoLog.e(e);
            return null;
        } finally {
            IOUtils.closeQuietly(os);
        }
        return file;
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(null, new File(path));
    }

    public static boolean deleteFile(Context context, File file) {
        return file != null && file.exists() && file.delete();
    }

    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 目录中是否有文件
     */
    public static boolean isThereFile(String dirPath) {
        List<String> files = getFilesPath(dirPath);
        return files != null && !files.isEmpty();
    }

    /**
     * 目录下所有文件（不含子目录）的路径，按文件名排序；目录不存在时返回 null
     */
    public static List<String> getFilesPath(String dirPath) {
        if (dirPath == null) {
            return null;
        }
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        List<String> paths = new ArrayList<String>();
        for (File file : files) {
            if (file.isFile()) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * 文件大小，单位 MB
     */
    public static double getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        return file.length() / (1024.0 * 1024.0);
    }

    /**
     * 读出文件的全部内容（UTF-8），文件不存在时返回 null
     */
    public static String readStr(File file) throws IOException {
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream is = new FileInputStream(file);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toString("UTF-8");
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * 用 str 覆盖文件内容（UTF-8）
     */
    public static void writeStr(File file, String str) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        OutputStream os = new FileOutputStream(file);
        try {
            os.write(str.getBytes("UTF-8"));
        } finally {
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * 把 assets 中的文件复制到 dirPath 目录下，同名；失败（如 assets 中没有该文件）返回 false
     */
    public static boolean copyApkFromAssets(Context context, String fileName, String dirPath) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(fileName);
            File file = new File(mkdirs(new File(dirPath)), fileName);
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            MoMoLog.e(e);
            return false;
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }

    private static File mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
