package com.talvetra.gamesdk.http.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.talvetra.gamesdk.utils.StringUtils;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, TaskResult<Result>> {

    private Context context = null;

    public BaseTask(Context context) {
        this.context = context;
    }

    /**
     * Api Level 11及以上在线程池中执行
     */
    @TargetApi(11)
    public void executeTaskPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }

    protected final TaskResult<Result> runTask(Params... params) {
        TaskResult<Result> mTaskResult = new TaskResult<Result>();
        try {
            mTaskResult.result = executeInBackground(params);
        } catch (Exception e) {
            mTaskResult.exception = e;
        }
        return mTaskResult;
    }

    protected final void deliverResult(TaskResult<Result> result) {
        onTaskFinished();
        if (result.exception == null) {
            onSuccess(result.result);
        } else {
            onError(result.exception);
        }
    }

    @Override
    protected TaskResult<Result> doInBackground(Params... params) {
        return runTask(params);
    }

    @Override
    protected void onPostExecute(TaskResult<Result> result) {
        deliverResult(result);
    }

    @Override
    protected final void onPreExecute() {
        onTaskStart();
    }

    /**
     * 任务开始
     */
    protected void onTaskStart() {

    }

    /**
     * EXECUTOR结束(结束不代表已经交付请求结果)
     * 不论onSuccess(Result result)和onError(Exception e)
     * 都会回调
     */
    protected void onTaskFinished() {

    }

    /**
     * 任务成功
     */
    protected void onSuccess(Result result) {

    }

    /**
     * 任务失败，默认打印异常并提示错误信息
     */
    protected void onError(Exception error) {
        if (error != null) {
            error.printStackTrace();
        }
        if (error != null) {
            if (!StringUtils.isEmpty(error.getMessage())) {
                toast(error.getMessage());
            } else {
                toast("请求失败，请重试");
            }
        }
    }

    protected abstract Result executeInBackground(Params... params) throws Exception;

    public void toast(String text) {
        if (context != null && !StringUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public Context getContext() {
        return context;
    }

    /*
    * 取消正在执行的AsyncTask
    */
    public void killAsynctask() {
        if (!isCancelled()) {
            this.cancel(true);
        }
    }
}
