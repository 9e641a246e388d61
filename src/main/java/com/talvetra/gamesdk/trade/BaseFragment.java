/*
 * Base for the SDK's trade fragments. It keeps the inflated root view in a weak reference so that
 * a later onCreateView on the same instance can return that view, and it caches child lookups by
 * id. onActivityCreated calls the subclass hooks in a fixed order: restoreState, then initViews or
 * onViewReused, then initData and onStateRestored, and only then marks the fragment created. A
 * result that arrives before that point is stored and passed to handleResult at the end of
 * onActivityCreated. Async tasks started through execAsyncTask are recorded and cancelled in
 * onDestroy.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.TargetApi;
import android.app.Activity;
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

import com.talvetra.gamesdk.activity.BaseFragmentActivity;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.log.MoMoLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment Base Class
 *
 */
public abstract class BaseFragment extends Fragment implements View.OnTouchListener {
    /**
     * Set at the start of onDestroy; once true, putAsyncTask stops recording tasks.
     */
    private boolean destroyed = false;

    
    /**
     * Created lazily in the first onCreateView, so putAsyncTask and removeAsyncTask return null
     * before that.
     */
    private List<AsyncTask> asyncTasks = null;
    /**
     * Weak, so the cached root can be collected; getRootView then yields null and a fresh layout
     * is inflated.
     */
    private WeakReference<View> rootViewRef = null;
    /**
     * Maps view ids to weak references of found views; created in onCreate, so findCachedView must
     * not run before it.
     */
    private Map<Integer, WeakReference<View>> viewCache = null;

    private boolean created = false;
    private boolean viewReused = false;
    /**
     * There is only one pending slot: a second early result overwrites the stored request code,
     * result code and data.
     */
    private boolean resultPending = false;
    private boolean loaded = false;

    int pendingRequestCode, pendingResultCode;
    Intent pendingData;
    protected int orientation;
    

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate is final and resets the cached root, so view reuse only spans repeated
        // onCreateView calls between one onCreate and the next.
        viewCache = new HashMap<Integer, WeakReference<View>>();
        rootViewRef = null;
        viewReused = false;
        created = false;
    }

    /**
     * 必须子类提供layout xml id
     */
    protected abstract int getLayoutId();

    /**
     * 子类初始化数据，每次onActivityCreated时调用
     */

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (asyncTasks == null) {
            asyncTasks = new ArrayList<AsyncTask>();
        }
        // orientation ends up as ORIENTATION_PORTRAIT, or 0 for any other configuration, including
        // landscape.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
              orientation = Configuration.ORIENTATION_PORTRAIT;
        }else{
              orientation = 0;
        }
        View v;
        if (getRootView() != null) {
            MoMoLog.i("onCreateView, view parent=" + getRootView().getParent());
            v = getRootView();

            // A View can have only one parent, and adding the reused root while it is still
            // attached to its old container would throw, so it is detached first.
            ViewParent vp = v.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(v);
            }
            viewReused = true;

        } else {
            viewReused = false;
            v = inflater.inflate(getLayoutId(), container, false);
            rootViewRef = new WeakReference<View>(v);
        }
        MoMoLog.i("onCreateView~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        return v;
    }

    /**
     * 执行异步任务
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void execAsyncTask(AsyncTask asyncTask) {
        MoMoLog.i("destroyed = " + destroyed);
  
        MoMoLog.i("execAsyncTask = " + destroyed);
            // putAsyncTask returns null only when the task or the list is null, and then nothing
            // runs; after onDestroy the task still comes back but is not recorded, so
            // cancelAsyncTasks will not reach it.
            AsyncTask at = putAsyncTask(asyncTask);
            if (at != null) {
                MoMoLog.i("at = " + at);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                	 //添加异步队列执行，替代默认执行方式
                    at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    MoMoLog.i("executeOnExecutor = " + at);
                } else {
                    MoMoLog.i("execute = " + at);
                    at.execute();
                }
            }
        
    }

    /**
     * 存放一个异步任务，以便在onDestroy方法中取消该任务
     */
    public AsyncTask putAsyncTask(AsyncTask asyncTask) {
        if (asyncTask != null && asyncTasks != null) {
            if (!destroyed) {
                asyncTasks.add(asyncTask);
            }
        } else {
            asyncTask = null;
        }
        return asyncTask;
    }

    /**
     * 移除一个异步任务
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
        destroyed = true;
        super.onDestroy();
        cancelAsyncTasks();
    }

    /**
     * 终止所有异步任务
     */
    protected void cancelAsyncTasks() {
        if (asyncTasks != null) {
            // BaseTask instances are stopped with their own killAsynctask; other tasks are
            // cancelled with interruption unless already cancelled. The list is emptied
            // afterwards.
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

    public void setTitle(String msgname) {
        Activity activity = getActivity();
        if(activity instanceof BaseFragmentActivity){
            ((BaseFragmentActivity) activity).setTitle(msgname);
        }
    }

    View getRootView() {
        return rootViewRef != null ? rootViewRef.get() : null;
    }

    View findCachedView(int id) {
        // Checks the cache first and falls back to findViewById on the root. Misses are not
        // cached, so a missing id is searched again on each call, and null is returned once the
        // root has been collected.
        View v = viewCache.get(id) != null ? viewCache.get(id).get() : null;
        if (v == null) {
            v = getRootView() == null ? null : getRootView().findViewById(id);
            if (v != null) {
                viewCache.put(id, new WeakReference<View>(v));
            }
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // viewReused, set in onCreateView, chooses between refreshing an existing view and setting
        // up a newly inflated one.
        if (viewReused) {
            onViewReused();
        } else {
            initViews();
        }

        initData(savedInstanceState);
        onStateRestored(savedInstanceState);

        // Marked created only after all setup hooks, so handleResult only runs after initViews and
        // initData; any deferred result is replayed right after.
        created = true;

        if (resultPending) {
            handleResult(pendingRequestCode, pendingResultCode, pendingData);
            resultPending = false;
        }
    }

    void restoreState(Bundle savedInstanceState) {

    }

    /**
     * 复用已缓存的fragment view时调用此方法
     */
    protected void onViewReused() {

    }

    /**
     * 当fragment view新建时被调用
     */
    protected void initViews() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        created = false;
        MoMoLog.i( "-----onDetach");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MoMoLog.i( "-----onAttach");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before onActivityCreated finishes are kept in the pending fields
        // instead of being handled; super is called either way.
        if (created) {
            handleResult(requestCode, resultCode, data);
        } else {
            MoMoLog.w("requestCode=" + requestCode + ", resultCode=" + resultCode + "" + ", fragment not created");
            resultPending = true;
            pendingRequestCode = requestCode;
            pendingResultCode = resultCode;
            pendingData = data;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 当onActivityForResult作用于fragment时调用，该方法做好了防止onActivityResult调用快过Fragment创建本身
     */
    protected void handleResult(int requestCode, int resultCode, Intent data) {

    }

    protected void onStateRestored(Bundle savedInstanceState) {

    }

}
