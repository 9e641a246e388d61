/*
 * Routes failures of asynchronous requests to an HttpCallBack's doFailure as an MDKException with
 * an error code, and logs instead when no callback was given. A single shared instance is created
 * lazily through SingletonHolder. callBackNullException lets callers reject a missing callback up
 * front by throwing.
 */
package com.talvetra.gamesdk.utils;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;

public class TaskErrorLogUtils {

    private TaskErrorLogUtils(){}

    public static TaskErrorLogUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 主要用于异步请求时候的异常处理
     * @param e 异常
     * @param taskName 任务的名字
     * @param backName CallBack
     * @param callBack 回调
     * @param <T> 返回参数类型
     */
    public <T> void taskerrorLog(Exception e, String taskName, String backName,
                                 HttpCallBack<T> callBack) {
        // An MDKException keeps its own error code; any other exception, or a null e, is wrapped
        // in a new MDKException with MDKError.CLIENT_OTHER.
        if (e != null && e instanceof MDKException) {
            MDKException el = (MDKException) e;
            if (callBack != null) {
                callBack.doFailure(el, el.getErrorCode());
            } else {
                this.taskCallBackNullLog(backName, taskName);
            }
        } else {
            if (e != null) {
                e.printStackTrace();
            }
            if (callBack != null) {
                callBack.doFailure(new MDKException(e), MDKError.CLIENT_OTHER);
            } else {
                MoMoLog.i(backName + " 为null");
            }
        }
    }

    /**
     * Only backName reaches the log.
     */
    public <T> void taskCallBackNullLog(String backName,String taskName) {
        MoMoLog.i(backName + " 为null");
    }

    /**
     * 异步请求中CallBack为null时候的异常处理
     * @param callBack 回调
     * @param backName CallBack
     * @param taskName 任务的名字
     * @param <T> 返回参数类型
     * @throws MDKException callBack为null时抛出
     */
    public <T> void callBackNullException(HttpCallBack<T> callBack, String backName,
                                          String taskName) throws MDKException {
        // Logs through a fresh instance, then throws MDKException with MDKError.CLIENT_PARAMETERS;
        // a non-null callBack returns without effect.
        if (callBack == null) {
            new TaskErrorLogUtils().taskCallBackNullLog(backName, taskName);
            throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误");
        }
    }

    /**
     * The JVM initialises this holder class only on the first getInstance call, so INSTANCE is
     * built once and only when first needed.
     */
    private static class SingletonHolder {
        private static final TaskErrorLogUtils INSTANCE = new TaskErrorLogUtils();
    }

}
