/*
 * FragmentActivity version of the trade base page. It registers as the dispatcher's finish
 * listener, owns a BindAccountDialog for guest binding, and tracks AsyncTasks so they can be
 * stopped on destroy. It also runs the MsgManager configuration hook once at creation and again on
 * every configuration change. Here putAsyncTask refuses tasks after destroy, and onDestroy only
 * sets the destroyed flag and cancels tasks.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;

import java.util.ArrayList;
import java.util.List;

class FragmentTradeActivity extends FragmentActivity implements BindAccountDialog.BindAccountCallback
        , TradeResultDispatcher.PayFinishListener{

    private boolean destroyed = false;
    private List<AsyncTask> asyncTasks = null;

    protected BindAccountDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        asyncTasks = new ArrayList<AsyncTask>();
        // Runs the same MsgManager hook that onConfigurationChanged calls, so the current
        // configuration is applied once when the page is created.
        MsgManager.getDefaultMsgManager(this).onConfigrationChange();
        TradeResultDispatcher.getInstance().setFinishCallBack(this);

        initUpdateDialog();
    }

    private void initUpdateDialog() {
        updateDialog = new BindAccountDialog(this, MResource.getIdByName(this, "style", "mdk_update_dialog"));
        updateDialog.setCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Uses the parallel thread-pool executor from Honeycomb on and plain execute() before it. A
     * task refused by putAsyncTask comes back null and is skipped.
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
     * Returns null for a null task, or when called before onCreate has created the list.
     */
    public AsyncTask putAsyncTask(AsyncTask asyncTask) {
        if (asyncTask == null || asyncTasks == null) {
            return null;
        }
        // After destroy, the task is not tracked and null is returned, so it is not run.
        if (!destroyed) {
            asyncTasks.add(asyncTask);
        } else {
            asyncTask = null;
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
     * True once the activity is finishing or onDestroy has begun.
     */
    public boolean isDestroyed() {
        return destroyed || isFinishing();
    }

    public boolean isFinishing() {
        return super.isFinishing() || destroyed;
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy so isFinishing and isDestroyed report true during
        // teardown, and tasks are cancelled only after it.
        destroyed = true;
        super.onDestroy();
        cancelAsyncTasks();
    }

    /**
     * BaseTask instances are stopped with killAsynctask. Any other task is cancelled with
     * interruption if not already cancelled, then the list is cleared so nothing is cancelled
     * twice.
     */
    protected void cancelAsyncTasks() {
        if (asyncTasks != null) {
            for (AsyncTask task : asyncTasks) {
                if (task != null) {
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

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MsgManager.getDefaultMsgManager(this).onConfigrationChange();
    }

    public void setTitleVisible(boolean visible) {

    }

    @Override
    public void showGuestPayBind() {
        if(updateDialog != null) {
            updateDialog.showIfNeeded(this);
        }
    }

    @Override
    public void showQuickPayError(int errorCode, Intent data) {

    }



    /**
     * closePage also ends here, so both dispatcher paths log before finishing.
     */
    @Override
    public void finishPayPage() {
        MoMoLog.i("关闭页面");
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
