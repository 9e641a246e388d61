/*
 * Runs the two game-extension requests off the calling thread. Each public method builds an ExTask
 * with a type code and its argument and hands it to the task pool. executeInBackground calls
 * GameHttpManager for that code and keeps any response in the task's result field. On success
 * notifySuccess passes that field to the callback, and onError turns an exception into a doFailure
 * call with an error code.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.GameHttpManager;
import com.talvetra.gamesdk.util.MDKError;

import java.util.Map;

/**
 * Each call queues one ExTask. The int passed in selects the request in executeInBackground.
 */
public class MDKGameEx {
    public void updatePersonalGameEx(Activity context, HttpCallBack<Object> updatePersonalGameCallBack,String exInfo) throws MDKException{
        // Type 29 only sends exInfo and sets no result, so a successful callback receives null.
        new ExTask<Object>(context,updatePersonalGameCallBack, "updatePersonalGameCallBack", 29, exInfo).executeTaskPool();
    }

    public void getGameExList(Activity context, HttpCallBack<Map<String, String>> getGameExListCallBack,String[] remoteids) throws MDKException{
        // Type 30 stores the returned map in result for the callback.
        new ExTask<Map<String, String>>(context,getGameExListCallBack, "getGameExListCallBack", 30, remoteids).executeTaskPool();
    }

    /**
     * Each task carries one callback and either exInfo or remoteIds, depending on the constructor
     * used; the other stays null.
     */
    private class ExTask<T> extends BaseTask {

        // 用于记录task执行结果
        T result = null;

        // 用于记录task传入的callback
        HttpCallBack<T> callback = null;
        String backName = "";

        int typeValue = 0;
        
        String  exInfo;
        String[] remoteIds;
        
        public ExTask(Context context,HttpCallBack<T> callBack, String backName,int type, String exInfo){
            super(context);
            this.callback = callBack;
            this.backName = backName;
            typeValue = type;
            this.exInfo = exInfo;
        }

        public ExTask(Context context,HttpCallBack<T> callBack, String backName,int type, String[] remoteids){
            super(context);
            this.callback = callBack;
            this.backName = backName;
            typeValue = type;
            this.remoteIds = remoteids;
        }

        @Override
        protected void onTaskStart() {
        }

        @Override
        protected Void executeInBackground(Object... params) throws MDKException {

            // Any type other than 29 or 30 does nothing and returns normally, which leads to
            // success with a null result.
            switch (typeValue) {
            case 29:
            	new GameHttpManager().updatePersonalGameEx(exInfo);
                break;
            case 30:
                result = (T) new GameHttpManager().getGameExList(remoteIds);
                break;
            }
            return null;
        }

        @Override
        protected void onTaskFinished() {
        }

        @Override
        protected void onError(Exception e) {
            // An MDKException keeps its own error code and any other exception is reported as
            // CLIENT_OTHER; with no callback the error is dropped.
            if (callback != null) {
                if (e instanceof MDKException) {
                    MDKException temp = (MDKException) e;
                    callback.doFailure(temp, temp.getErrorCode());
                } else {
                    callback.doFailure(e, MDKError.CLIENT_OTHER);
                }
            }
        }

        @Override
        protected void onSuccess(Object t) {
            // The task's return value is ignored. The callback gets the result field set in
            // executeInBackground.
            notifySuccess((Void) t);
        }

        protected void notifySuccess(Void t) {
            if (callback != null) {
                callback.doSucess(result);
            }
        }

    }
}
