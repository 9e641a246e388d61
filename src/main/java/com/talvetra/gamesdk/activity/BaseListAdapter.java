package com.talvetra.gamesdk.activity;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base of the list adapters that hold the context they were built with.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;

    public BaseListAdapter(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
