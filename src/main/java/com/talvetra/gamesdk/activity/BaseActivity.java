package com.talvetra.gamesdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.widget.MProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks AsyncTasks started through execAsyncTask or putAsyncTask and cancels them in onDestroy.
 */
class BaseActivity extends Activity {

	private MProgressDialog progressDialog;

	private boolean destroyed = false;

	/**
	 * all asynctask
	 */
	private List<AsyncTask> asyncTasks = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asyncTasks = new ArrayList<AsyncTask>();
		// MsgManager is notified here and again in onConfigurationChanged.
		MsgManager.getDefaultMsgManager(this).onConfigrationChange();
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
		MoMoLog.i("TAG", "onResume----");
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void popOrFinish() {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void initViews() {
	}

	@TargetApi(11)
	public void execAsyncTask(AsyncTask asyncTask) {
		AsyncTask at = putAsyncTask(asyncTask);
		if (at != null) {
			// From API 11, execute() runs tasks one at a time. THREAD_POOL_EXECUTOR lets tasks run
			// in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				at.execute();
			}
		}
	}

	/**
	 * add asyntask to the list and when activity is destroy cancel the task
	 * 
	 * @param asyncTask
	 * @return the task which putted or null if failed
	 */
	public AsyncTask putAsyncTask(AsyncTask asyncTask) {
		if (asyncTask == null || asyncTasks == null) {
			asyncTask = null;
		} else {
			// After destroy, the task is not tracked and null is returned, so execAsyncTask does
			// not run it.
			if (!destroyed) {
				asyncTasks.add(asyncTask);
			} else {
				asyncTask = null;
			}
		}
		return asyncTask;
	}

	/**
	 * when the we need remove and asyntask by manual
	 * 
	 * @param asyncTask
	 * @return the task which had removed or null if failed
	 */
	public AsyncTask removeAsyncTask(AsyncTask asyncTask) {
		if (asyncTask == null || asyncTasks == null) {
			asyncTask = null;
		} else {
			asyncTasks.remove(asyncTask);
		}
		return asyncTask;
	}

	@Override
	public boolean isDestroyed() {
		// This is also true while finishing, not only after destruction.
		return destroyed || isFinishing();
	}

	@Override
	public boolean isFinishing() {
		return super.isFinishing() || destroyed;
	}

	@Override
	protected void onDestroy() {
		// Set first, so putAsyncTask stops tracking tasks during teardown.
		destroyed = true;
		super.onDestroy();
		cancelAsyncTasks();
		dismissProgressDialog();
	}

	/**
	 * This cancels tracked tasks (BaseTask via killAsynctask, others via cancel(true)) and empties
	 * the list.
	 */
	protected void cancelAsyncTasks() {
		if (asyncTasks != null) {
			for (AsyncTask task : asyncTasks) {
				if (task != null) {
					if (task instanceof BaseTask) {
						((BaseTask) task).killAsynctask();
					} else {
						if (!task.isCancelled()) {
							task.cancel(true);
						}
					}
				}
			}
			asyncTasks.clear();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MsgManager.getDefaultMsgManager(this).onConfigrationChange();
	}

	protected void showProgressDialog(String msg) {
		// The dialog is created once. Later calls reuse it and ignore msg.
		if (progressDialog == null) {
			progressDialog = MProgressDialog.createDialog(this, msg);
		}
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
