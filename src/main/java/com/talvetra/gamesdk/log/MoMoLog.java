/*
 * Static logging facade: every call passes the tag, the caller's stack frame and the object to one
 * shared LogPrinter, whose level method decides whether and how it is written. Overloads without a
 * tag use defaultTag.
 */
package com.talvetra.gamesdk.log;

public class MoMoLog {

    private static LogPrinter logger;
    /**
     * Public and writable; MsgManager reads it to decide whether to print its check log.
     */
    public static boolean DEBUG = true;
    private static String defaultTag = "";

    static {
        // Class initialization runs this once, so logger is always null here and the holder's
        // instance is taken.
        if (logger == null) {
            logger = LoggerHolder.INSTANCE;
        }


    }

    private static class LoggerHolder {
        private static final LogPrinter INSTANCE = new LogPrinter();
    }

    public static void i(final String tag, final Object object) {

        logger.info(tag, MoMoLog.getCallerElement(), object);

    }

    public static void i(final Object object) {

        logger.info(MoMoLog.defaultTag, MoMoLog.getCallerElement(), object);

    }

    public static void e(final String tag, final Object object) {

        logger.error(tag, MoMoLog.getCallerElement(), object);

    }

    public static void e(final Object object) {

        logger.error(MoMoLog.defaultTag, MoMoLog.getCallerElement(), object);

    }

    public static void w(final String tag, final Object object) {

        logger.warn(tag, MoMoLog.getCallerElement(), object);

    }

    public static void w(final Object object) {

        logger.warn(MoMoLog.defaultTag, MoMoLog.getCallerElement(), object);

    }

    public static void v(final String tag, final Object object) {

        logger.verbose(tag, MoMoLog.getCallerElement(), object);

    }

    public static void v(final Object object) {

        logger.verbose(MoMoLog.defaultTag, MoMoLog.getCallerElement(), object);

    }

    public static void d(final String tag, final Object object) {

        logger.debug(tag, MoMoLog.getCallerElement(), object);

    }

    public static void d(final Object object) {

        logger.debug(MoMoLog.defaultTag, MoMoLog.getCallerElement(), object);
    }

    public static void json(final String tag, final String json) {
        logger.printJson(tag, MoMoLog.getCallerElement(), json);

    }

    public static void json(final String json) {
        logger.printJson(MoMoLog.defaultTag, MoMoLog.getCallerElement(), json);

    }

    /**
     * 获取调用日志方法的代码所在的栈帧
     */
    private static StackTraceElement getCallerElement() {
        // The fixed index assumes the top frames belong to getStackTrace itself, this method and
        // one public MoMoLog method; adding another layer of MoMoLog calls would make it return a
        // MoMoLog frame instead of the caller's.
        return Thread.currentThread().getStackTrace()[4];
    }

}
