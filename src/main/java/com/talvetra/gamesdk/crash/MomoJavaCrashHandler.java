/*
 * Captures uncaught Java exceptions for the whole process, turns each one into a JSON crash
 * record, saves it to external storage and then ends the process. initJavaCrash must run first: it
 * fixes the log directory, caches the app and device fields that buildCrashReport reads, and
 * installs itself as the default handler while keeping the previous one. On a crash,
 * uncaughtException calls handleCrash, which builds the report and writes a file only when
 * Configs.DEBUG is true. Before writing, it trims the folder when its size, as measured by
 * FileSizeUtil, is not below CRASH_PATH_SIZE.
 */
package com.talvetra.gamesdk.crash;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileSizeUtil;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MomoJavaCrashHandler implements Thread.UncaughtExceptionHandler {
    private static class CrashHandlerHolder {
        private static final MomoJavaCrashHandler instance = new MomoJavaCrashHandler();
    }

    public static MomoJavaCrashHandler getInstance() {
        return CrashHandlerHolder.instance;
    }

    /**
     * Compared against FileSizeUtil.getCrashFolderSize; the unit is whatever that method returns.
     */
    public static final double CRASH_PATH_SIZE = 50; // crash日志目录大小上限
    /**
     * MomoCrashReport uses this preference file and the key below to record the first-report time;
     * this class only declares them.
     */
    public static final String SP_NAME_CRASH_LOG = "new_crash_SharedPreferences"; // 保存crash文件上报日期
    public static final String SP_KEY_CRASH_LOG_FILE = "new_crash_log_file"; // crash日志上报日期
    /**
     * Set by initCrashLogPath and null until initJavaCrash has run; MomoCrashReport also reads it
     * to place native crash files.
     */
    private String crashLogDir; // crash文件路径
    private String gameVersionName; // 游戏版本名
    private int gameVersionCode; // 游戏版本号
    private String packageName;
    private String osVersion;
    private String deviceModel;
    private String manufacturer;
    /**
     * The handler that was in place before initJavaCrash; uncaughtException hands a crash to it
     * only when handleCrash returns false.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public String getCrashFilePath() {
        return crashLogDir;
    }

    /**
     * 收集设备参数
     */
    private void collectDeviceInfo() {
        // Read once at init, so every report carries the values SDKKit returned at that time.
        gameVersionName = SDKKit.defaultkit().getGameVersionName();
        gameVersionCode = SDKKit.defaultkit().getGameVersion();
        packageName = SDKKit.defaultkit().getPackageName();
        osVersion = Build.VERSION.RELEASE; // Android系统版本
        deviceModel = Build.MODEL; // 手机型号
        manufacturer = Build.MANUFACTURER; // 手机厂商
    }

    /**
     * 初始化
     * @param context Context
     */
    public void initJavaCrash(Context context) throws MDKException {
        // The path is set first because MomoCrashReport reads getCrashFilePath right after this
        // returns.
        initCrashLogPath(context);

        collectDeviceInfo();

        defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); // 获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this); // 设置该CrashHandler为程序的默认处理器
    }

    /**
     * 设置日志文件路径
     * @param context Context
     */
    private void initCrashLogPath(Context context) {
        // Example: package com.example.game gives the external storage root plus
        // /Android/data/com.example.game/GameCrashLog/, with the trailing slash kept.
        crashLogDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/GameCrashLog/";
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     * @param thread 当前线程
     * @param ex 当前异常信息
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleCrash returns false only for a null Throwable, so every real crash takes the else
        // branch and kills the process. The previous handler runs only for a null Throwable when
        // such a handler exists.
        if (!handleCrash(ex) && (defaultHandler != null)) {
            // 本身的一些缺省的处理方法
            defaultHandler.uncaughtException(thread, ex);
        } else {
            //暂停1s再结束程序
            try {
                // Waits one second before the kill; an interrupt only prints its trace and
                // shortens the wait, and the kill still follows.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //结束
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Crash 处理
     * @param ex 异常信息
     * @return 是否处理Bug信息
     */
    private boolean handleCrash(Throwable ex) {
        if (ex == null) {
            //异常为空则不处理
            return false;
        }
        // The report is built even when DEBUG is false, because it is logged below in every case.
        String crashLog = buildCrashReport(ex);
        //保存文件
        if (Configs.DEBUG) {
            // Below the limit the new file is simply added; at or above it some files are deleted
            // first.
            if (FileSizeUtil.getCrashFolderSize(crashLogDir) < CRASH_PATH_SIZE) {
                saveCrashLog(crashLog);
            } else {
                // 删除部分旧日志
                List<String> crashFilsNames = FileUtils.getFilesPath(crashLogDir);
                int deleteCount = 0;
                if (null != crashFilsNames) {
                    // Deletes 1 to 10 files: 25 files give (25-1)%10+1 = 5, and 10 files give 10.
                    // For an empty list, Java's remainder gives (-1)%10 = -1, so the count is 0. A
                    // null list leaves 0 and the loop is skipped.
                    deleteCount = (crashFilsNames.size() - 1) % 10 + 1;
                }
                for (int i = 0; i < deleteCount; i++) {
                    // Removes the first entries in the order FileUtils.getFilesPath returns them,
                    // so that order decides which logs are dropped.
                    FileUtils.deleteFile(crashFilsNames.get(i));
                }

                // 保存新的
                saveCrashLog(crashLog);
            }
        }

        // Logs the JSON form; buildCrashReport has already logged the readable form, so each crash
        // appears twice in the log.
        MoMoLog.e(crashLog); // 日志异常
        return true;
    }

    /**
     * build crash report
     * @param ex Throwable
     */
    private String buildCrashReport(Throwable ex) {
        // The same frames are rendered twice: as tab-indented lines for the log block and as an
        // "at ...&" chain for the JSON field.
        String log = "";
        String javaLog = "";
        //构建错误信息
        StackTraceElement js[] = ex.getStackTrace();
        for (int i = 0; i < ex.getStackTrace().length; i++) {
            log += "\t" + js[i] + "\n";
            javaLog += "at " + js[i] + "&";
        }
        String logTitle = "#++++++++++ Detail Record By MomoCrash ++++++++++#\n";
        String split = "#================================================#\n";
        String logEnd = "#++++++++++++++++ MomoCrash End +++++++++++++++++#";
        StringBuilder logcatStr = new StringBuilder();
        logcatStr.append("\n\n" + logTitle)
                .append("CrashTime: " + TimeUtils.getCurrentTimeInString() + "\n")
                .append(split)
                .append("Reason: \n\t" + ex.toString() + "\n")
                .append(split)
                .append("Stacktrace: \n" + log + "\n")
                .append(split)
                .append("DeviceInfo: \n\tDevice: " + manufacturer + "/" + deviceModel
                        + "\n\tOSVersion: " + osVersion
                        + "\n\tCPU ABI: " + Build.CPU_ABI
                        + "\n\tAppVersion: " + gameVersionName + "(" + gameVersionCode + ")"
                        + "\n\tPackageName: " + packageName + "\n\n")
                .append(logEnd + "\n\n");

        // The readable block is only logged; the JSON built below is what the method returns and
        // handleCrash saves.
        MoMoLog.e(logcatStr.toString());

        // 去掉末尾的"&"，堆栈为空时不截取
        String stacktraceJson = javaLog.isEmpty() ? javaLog : javaLog.substring(0, javaLog.length() - 1);
        StringBuilder jsonLog = new StringBuilder();
        // The exception text is escaped so that quotes or newlines in it keep the JSON valid.
        jsonLog.append("{\n")
                .append("\"CrashTime\":\"" + TimeUtils.getCurrentTimeInString() + "\",\n")
                .append("\"Reason\":\"" + escapeJson(ex.toString()) + "\",\n")
                .append("\"Stacktrace\":\"" + stacktraceJson + "\",\n")
                .append("\"Device\":\"" + manufacturer + "/" + deviceModel + "\",\n")
                .append("\"OSVersion\":\"" + osVersion + "\",\n")
                .append("\"CPU_ABI\":\"" + Build.CPU_ABI + "\",\n")
                .append("\"AppVersion\":\"" + gameVersionName + "(" + gameVersionCode + ")\",\n")
                .append("\"PackageName\":\"" + packageName + "\"\n")
                .append("}");

        return jsonLog.toString();
    }

    private static String escapeJson(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '\t') {
                sb.append("\\t");
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * 保存crash信息到文件
     * @param log  crash信息
     */
    private void saveCrashLog(String log) {
        // Without external storage nothing is written, only a log line; an empty log is skipped
        // too.
        if (!FileUtils.isExternalAvaliable()) {
            MoMoLog.i("sd card not exist");
        } else if (!StringUtils.isEmpty(log)) {
            File logDir = new File(crashLogDir);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            String time = TimeUtils.getCurrentTimeInString();
            // The file is named by the current time string plus .txt; the stream opens in append
            // mode, so two saves with the same time string add to one file.
            File uploadFile = new File(logDir, time + ".txt");

            try {
                MoMoLog.i("报存crash文件到SD卡");
                FileOutputStream writer = new FileOutputStream(uploadFile, true);
                // Errors are printed and not rethrown, so a failed write does not stop the kill in
                // uncaughtException.
                writer.write(log.getBytes("UTF-8"));
                writer.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
