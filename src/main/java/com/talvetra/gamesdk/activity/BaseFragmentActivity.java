/*
 * Base activity that tracks async tasks started through it and cancels them in onDestroy. It
 * notifies MsgManager at creation and on each configuration change. It reports itself destroyed
 * and finishing once onDestroy has begun. It also offers progress dialog and toast helpers.
 * setTitle and setTitleVisible are empty hooks, so BaseFragment.setTitle has no effect unless a
 * subclass overrides them.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.widget.MProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {

	private MProgressDialog progressDialog;

	private boolean destroyed = false;

	private List<AsyncTask> asyncTasks = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tasks submitted before onCreate get null from putAsyncTask and are not run.
		asyncTasks = new ArrayList<AsyncTask>();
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

	public AsyncTask putAsyncTask(AsyncTask asyncTask) {
		if (asyncTask != null && asyncTasks != null) {
			if (!destroyed) {
				asyncTasks.add(asyncTask);
			} else {
				asyncTask = null;
			}
		} else {
			asyncTask = null;
		}
		return asyncTask;
	}

	public AsyncTask removeAsyncTask(AsyncTask asyncTask) {
		if (asyncTask != null && asyncTasks != null) {
			asyncTasks.remove(asyncTask);
		} else {
			asyncTask = null;
		}
		return asyncTask;
	}

	@Override
	public boolean isDestroyed() {
		return destroyed || isFinishing();
	}

	@Override
	public boolean isFinishing() {
		return super.isFinishing() || destroyed;
	}

	@Override
	protected void onDestroy() {
		// The flag is set first, so tasks submitted during teardown are refused.
		destroyed = true;
		super.onDestroy();

		cancelAsyncTasks();

	}

	/**
	 * Same cancellation as BaseFragment: BaseTask uses killAsynctask, and other tasks are
	 * cancelled with interruption. The list is then cleared.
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

	/**
	 * 显示提示进度
	 *
	 * @param msg
	 */
	protected void showProgressDialog(String msg) {
		// The dialog keeps its first message until dismissProgressDialog clears it.
		if (progressDialog == null) {
			progressDialog = MProgressDialog.createDialog(this, msg);
		}
		progressDialog.show();
	}

	/**
	 * 关闭提示进度
	 */
	protected void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 显示Toast
	 *
	 * @param msg
	 */
	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Set title visible
	 *
	 * @param visible
	 */
	public void setTitleVisible(boolean visible) {

	}

	/**
	 * Set title
	 */
	public void setTitle(String msgname) {

	}
}
