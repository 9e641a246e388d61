/*
 * Turns on crash capture for the SDK through one shared instance. Initialization installs the Java
 * uncaught-exception handler, loads the native crash library and gives it the same log directory,
 * then records a first-report time once in shared preferences. The Java handler must be set up
 * first, because the native step reads its crash log path. Configs.DEBUG links the two classes: it
 * is set to true at the end of initialization, which makes later calls skip native loading and
 * lets the Java handler write crash files.
 */
package com.talvetra.gamesdk.crash;

import android.content.Context;

import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.TimeUtils;

import java.io.File;

public class MomoCrashReport {
    /**
     * Holder class: the JVM creates the instance the first time getInstance touches it, so
     * creation is lazy and happens once.
     */
    private static class CrashReportHolder {
        private static final MomoCrashReport instance = new MomoCrashReport();
    }

    public static MomoCrashReport getInstance() {
        return CrashReportHolder.instance;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void initCrashReport(Context context) {
        // A null context raises MDKException, which is printed and swallowed here, so the caller
        // gets no signal that setup did not run.
        try {
            initialize(context);
        } catch (MDKException e) {
            e.printStackTrace();
        }
    }

    private void initialize(Context context) throws MDKException {
        if (context == null) {
            throw new MDKException(MDKError.APPLICATION_CONTEXT, "程序上下文为空");
        }
        Context mContext = context.getApplicationContext();

        // java crash
        MomoJavaCrashHandler.getInstance().initJavaCrash(mContext);

        // native crash
        loadNativeLibrary();

        // 设置第一次日志上报的日期
        if (!SharedPreferencesUtil.getBooleanValueOfFile(mContext, "is_set_date", false, MomoJavaCrashHandler.SP_NAME_CRASH_LOG)) {
            SharedPreferencesUtil.saveValueTOFile(mContext, MomoJavaCrashHandler.SP_KEY_CRASH_LOG_FILE, "" + TimeUtils.getCurrentTimeInLong(), MomoJavaCrashHandler.SP_NAME_CRASH_LOG);
            MoMoLog.i("set first upload crash MoMoLog date");
            SharedPreferencesUtil.saveValueTOFile(context, "is_set_date", true, MomoJavaCrashHandler.SP_NAME_CRASH_LOG);
        }
        // Set after the native step, so a second initialize call takes the else branch in
        // loadNativeLibrary.
        Configs.DEBUG = true;
    }

    /**
     * 加载动态库
     */
    private void loadNativeLibrary() {
        try {
            // Loads the library only while DEBUG is false, that is, before an initialize call has
            // finished.
            if (!Configs.DEBUG) {
                MoMoLog.i("load mdkCrashReport.so start.");
                System.loadLibrary("mdkCrashReport");
                MoMoLog.i("load mdkCrashReport.so done.");
                // The directory is created up front so the native side receives a path that
                // exists.
                File logDir = new File(MomoJavaCrashHandler.getInstance().getCrashFilePath());
                if (!logDir.exists()) {
                    logDir.mkdirs();
                }
                MoMoLog.i("MoMoLog path " + logDir.toString());
                MomoNativeCrash momoNativeCrash = new MomoNativeCrash();
                momoNativeCrash.initial(logDir.toString());
                MoMoLog.i("load mdkCrashReport.so end.");
            } else {
                MoMoLog.e("请不要重复初始化！");
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            MoMoLog.e("请检查mdkCrashReport.so文件是否存在.");
        }
    }

}
