/*
 * Base Activity for payment pages. It registers itself with TradeResultDispatcher as the listener
 * that closes the page or asks a guest to bind an account, and it owns the BindAccountDialog used
 * for that. It also tracks the AsyncTasks it launches so they can be stopped on destroy. onCreate
 * must run before execAsyncTask, since the task list is null until then and earlier tasks are
 * ignored.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

abstract class BaseTradeActivity extends Activity implements BindAccountDialog.BindAccountCallback
        , TradeResultDispatcher.PayFinishListener{

    private boolean destroyed = false;
    private List<AsyncTask> asyncTasks = null;

    protected BindAccountDialog updateDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        asyncTasks = new ArrayList<AsyncTask>();
        TradeResultDispatcher.getInstance().setFinishCallBack(this);
        initUpdateDialog();
    }

    private void initUpdateDialog() {
        updateDialog = new BindAccountDialog(this, MResource.getIdByName(this, "style", "mdk_update_dialog"));
        updateDialog.setCallback(this);

    }
    protected void onStart() {
        super.onStart();
    }
    protected void onRestart() {
        super.onRestart();
    }
    protected void onResume() {
        super.onResume();
    }
    protected void onPause() {
        super.onPause();
    }
    protected void onStop() {
        super.onStop();
    }

    /**
     * From Honeycomb on, tasks go to the thread-pool executor so they run in parallel instead of
     * one at a time on the default serial executor. Older versions call execute(). A null from
     * putAsyncTask means nothing is run.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void execAsyncTask(AsyncTask asyncTask) {
        asyncTask = putAsyncTask(asyncTask);
        if (asyncTask != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asyncTask.execute();
            }
        }
    }

    /**
     * Returns null for a null task or before onCreate. After destroy the task is still returned,
     * and so still run by execAsyncTask, but it is not added to the list, so cancelAsyncTasks will
     * not reach it.
     */
    public AsyncTask putAsyncTask(AsyncTask asyncTask) {
        if (asyncTask == null || asyncTasks == null) {
            return null;
        }
        if (!destroyed) {
            asyncTasks.add(asyncTask);
        }
        return asyncTask;
    }

    public AsyncTask removeAsyncTask(AsyncTask asyncTask) {
        if (asyncTask == null || asyncTasks == null) {
            return null;
        }
        asyncTasks.remove(asyncTask);
        return asyncTask;
    }

    /**
     * Reports true while the activity is merely finishing, not only after onDestroy.
     */
    public boolean isDestroyed() {
        return destroyed || isFinishing();
    }

    public boolean isFinishing() {
        return super.isFinishing() || destroyed;
    }

    /**
     * The dispatcher callback is reset before anything else is torn down. destroyed is set before
     * super.onDestroy so isFinishing and isDestroyed already return true during it, and tracked
     * tasks are cancelled last.
     */
    protected void onDestroy() {
        TradeResultDispatcher.getInstance().resetTradeCallBack();
        destroyed = true;
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        super.onDestroy();
        cancelAsyncTasks();
    }

    protected void cancelAsyncTasks() {
        if (asyncTasks != null) {
            for (AsyncTask task : asyncTasks) {
                if (task != null) {
                    // BaseTask instances are stopped through their own killAsynctask and skip
                    // cancel. Other tasks are cancelled with interruption unless already
                    // cancelled, and the list is emptied afterwards.
                    if (task instanceof BaseTask) {
                        ((BaseTask) task).killAsynctask();
                        continue;
                    }
                    if (!task.isCancelled()) {
                        task.cancel(true);
                    }
                }
            }
            asyncTasks.clear();
        }
    }

    public void toastInvalidate(CharSequence str) {
        Toaster.showInvalidate(str, Toast.LENGTH_LONG);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void showGuestPayBind(){
        if(updateDialog != null) {
            updateDialog.showIfNeeded(this);
        }
    }

    @Override
    public void showQuickPayError(int errorCode, Intent data) {

    }

    @Override
    public void finishPayPage() {
        finish();
    }

    @Override
    public void closePage() {
        finishPayPage();
    }

    @Override
    public void gotoBindAccount() {
        MDKMomo.defaultMDKMomo().goBindAuth(this);
    }
}
