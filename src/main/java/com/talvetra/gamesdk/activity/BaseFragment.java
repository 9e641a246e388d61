/*
 * Base class for SDK fragments. It keeps the inflated root view across view re-creation, tracks
 * async tasks so they are cancelled on destroy, and holds activity results that arrive before
 * setup has finished. onCreateView reuses the weakly held root view while it is still alive.
 * onActivityCreated then runs initReusedView or initNewView, then the subclass's initViewsAndData
 * and afterInit, and finally delivers any held result. Subclasses supply getLayoutId and
 * initViewsAndData and receive results through onActivityResultReceived.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.MProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseFragment extends Fragment implements View.OnTouchListener {

    /**
     * Set in onDestroy; from then on putAsyncTask refuses new tasks.
     */
    private boolean destroyed = false;

    /**
     * Created in onCreateView, so tasks submitted before the first view creation are rejected.
     */
    private List<AsyncTask> asyncTasks = null;

    /**
     * A weak reference, so the view can be collected; the next onCreateView then inflates a fresh
     * one.
     */
    private WeakReference<View> rootView = null;
    /**
     * Maps view ids to weakly held views; a cleared or missing entry is looked up again from the
     * root view.
     */
    private Map<Integer, WeakReference<View>> viewCache = null;

    /**
     * True from the end of onActivityCreated until onDetach; only while it is true are results
     * delivered immediately.
     */
    private boolean activityCreated = false;
    private boolean viewReused = false;

    /**
     * Holds only one pending result, so a second early result overwrites the first.
     */
    private boolean resultPending = false;
    int pendingRequestCode;
    int pendingResultCode;
    Intent pendingResultData;


    // 1 为竖屏，0 为横屏
    protected int orientation;

    private MProgressDialog progressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化界面视图缓存map
        viewCache = new HashMap<Integer, WeakReference<View>>();
        rootView = null;
        viewReused = false;
        activityCreated = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (asyncTasks == null) {
            asyncTasks = new ArrayList<>();
        }

        // Recorded on each view creation: 1 means portrait, and 0 means any other orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 1;
        } else {
            orientation = 0;
        }

        View v;
        if (getRootView() != null) {//复用原来的fragment界面
            MoMoLog.i("onCreateView, view parent=" + getRootView().getParent());
            v = getRootView();
            ViewParent viewParent = v.getParent();
            // A view can have only one parent, and the fragment manager will add the returned view
            // to its container, so it is detached from its old parent first.
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(v);
            }
            viewReused = true;
        } else {//创建一个新的界面
            viewReused = false;
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            v = inflater.inflate(getLayoutId(), container, false);
            rootView = new WeakReference<View>(v);
        }
        MoMoLog.i("onCreateView~~~~~~~~~~~~~~~~~~~~~~~~~~~" + viewReused);
        return v;
    }


    /**
     * 显示提示进度
     *
     * @param msg
     */
    protected synchronized void showProgressDialog(String msg) {
        // The dialog is created with the first message and reused afterward, so a new msg takes
        // effect only after a dismiss has cleared it.
        if (progressDialog == null) {
            progressDialog = MProgressDialog.createDialog(getActivity(), msg);
        }
        progressDialog.show();
    }

    /**
     * 关闭提示进度
     */
    protected synchronized void dismissProgressDialog() {
        // A dialog that exists but is hidden is neither dismissed nor cleared, so it keeps its
        // original message.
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
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void execAsyncTask(AsyncTask asyncTask) {
        MoMoLog.i("destroyed = " + destroyed);
        MoMoLog.i("execAsyncTask = " + destroyed);
        // A null result means the fragment is destroyed or has no task list yet, and then the task
        // is not started. On Honeycomb and later, tasks run on the shared thread pool rather than
        // the serial executor.
        asyncTask = putAsyncTask(asyncTask);
        if (asyncTask != null) {
            MoMoLog.i("at = " + asyncTask);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                MoMoLog.i("executeOnExecutor = " + asyncTask);
            } else {
                MoMoLog.i("execute = " + asyncTask);
                asyncTask.execute();
            }
        }
    }

    /**
     * Returns the task if it was tracked, or null if it was rejected.
     */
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

    /**
     * Only stops tracking the task and does not cancel it. Returns null when the task or the list
     * is null.
     */
    public AsyncTask removeAsyncTask(AsyncTask asyncTask) {
        if (asyncTask != null && asyncTasks != null) {
            asyncTasks.remove(asyncTask);
        } else {
            asyncTask = null;
        }
        return asyncTask;
    }


    @Override
    public void onDestroy() {
        // The flag is set before cancelling, so tasks submitted during teardown are refused rather
        // than left running.
        destroyed = true;
        super.onDestroy();


        cancelAsyncTasks();
    }

    /**
     * BaseTask instances are stopped through killAsynctask; other tasks are cancelled with
     * interruption unless already cancelled. The list is then emptied.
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
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MoMoLog.i("BaseFragment onTouch");
        return true;
    }

    protected void popOrFinish() {
        // If BackHandlerHelper reports the back press as handled, the back stack is popped;
        // otherwise the host activity finishes.
        if (BackHandlerHelper.handleBackFragment(BaseFragment.this)) {
            MoMoLog.i("pop");
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            MoMoLog.i("finish");
            getActivity().finish();
        }
    }

    /**
     * Set title
     */
    public void setTitle(String msgname) {
        Activity activity = getActivity();
        // Titles are forwarded only when the host is a BaseFragmentActivity.
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseActivity = (BaseFragmentActivity) activity;
            baseActivity.setTitle(msgname);
        }
    }

    void showSoftInputDelayed(final EditText editText) {
        // Shows the keyboard once, after 500 ms, on the Timer's own thread, then cancels the timer
        // so its thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) (editText.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 500);
    }


    View getRootView() {
        // Null if no view was ever inflated or the view has been collected.
        return rootView != null ? rootView.get() : null;
    }

    protected void finishActivity() {
        getActivity().finish();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T findCachedView(int id) {
        View v = null;
        if (viewCache.get(id) != null) {
            v = viewCache.get(id).get();
        }
        if (v == null) {
            v = getRootView() == null ? null : getRootView().findViewById(id);
            if (v != null) {
                viewCache.put(id, new WeakReference<>(v));
            }
        }
        return (T) v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        // The reuse flag set in onCreateView picks which init hook runs, before the common
        // initViewsAndData and afterInit.
        if (viewReused) { //复用了之前的界面
            initReusedView();
        } else {
            initNewView();  //初始化新建的界面
        }
        initViewsAndData(savedInstanceState);
        afterInit(savedInstanceState);
        activityCreated = true;
        // A held result is delivered only after afterInit, so the subclass's views and data
        // already exist.
        if (resultPending) {//有结果待接收
            onActivityResultReceived(pendingRequestCode, pendingResultCode, pendingResultData);
            resultPending = false;
        }
    }

    void restoreState(Bundle savedInstanceState) {

    }

    protected void initReusedView() {

    }

    protected void initNewView() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that results arriving while the fragment is detached are held rather than
        // delivered.
        activityCreated = false;
        MoMoLog.i("-----onDetach");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MoMoLog.i("-----onAttach");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCreated) {
            onActivityResultReceived(requestCode, resultCode, data);
        } else {
            MoMoLog.w("requestCode=" + requestCode + ", resultCode=" + resultCode + ", fragment not created");
            resultPending = true;
            pendingRequestCode = requestCode;
            pendingResultCode = resultCode;
            pendingResultData = data;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onActivityResultReceived(int requestCode, int resultCode, Intent data) {

    }

    protected void afterInit(Bundle savedInstanceState) {

    }

    protected abstract int getLayoutId();

    protected abstract void initViewsAndData(Bundle savedInstanceState);
}
