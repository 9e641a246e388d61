/*
 * Base for runnable tasks that produce a T and deliver it to a list of callbacks. Subclasses
 * implement run and execute and call callBack with their result, which sets finished, reported by
 * isFinish.
 */
package com.talvetra.gamesdk.widget.photoview;

import com.talvetra.gamesdk.http.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 线程基类
 */
public abstract class MomoThread<T> implements Runnable {

    protected List<Callback<T>> callbacks;

    public MomoThread() {
        callbacks = new ArrayList<Callback<T>>();
    }

    public MomoThread(Callback<T> callback) {
        this();
        addCallback(callback);
    }

    public void addCallback(Callback<T> callback) {
        callbacks.add(callback);
    }

    public void callBack(T t) {

        this.finished = true;

        int i = 0;
        // If a callback throws OutOfMemoryError, delivery resumes at that same index with null, so
        // the failing callback and every later one receive null.
        try {
            for (; i < callbacks.size(); i++) {
                callbacks.get(i).callback(t);
            }
        } catch (OutOfMemoryError e) {
            for (; i < callbacks.size(); i++) {
                callbacks.get(i).callback(null);
            }
        }

    }

    boolean finished = false;

    public abstract void run();

    public abstract void execute();

    public boolean isFinish() {
        return finished;
    }
}
