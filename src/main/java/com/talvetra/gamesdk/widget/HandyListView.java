package com.talvetra.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that knows whether it is being scrolled, so that row images can be loaded according
 * to its load policy (see http.ImageLoader).
 */
public class HandyListView extends ListView {

    public enum DataLoadPolicy {
        /** load at once, scrolling or not */
        Anytime,
        /** while scrolling, load only what is already on disk */
        Easy,
        /** load only when the list is not scrolling */
        Idle
    }

    private DataLoadPolicy loadPolicy = DataLoadPolicy.Anytime;
    private boolean scrolling;
    private OnScrollListener userScrollListener;

    public HandyListView(Context context) {
        super(context);
        init();
    }

    public HandyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HandyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrolling = scrollState != SCROLL_STATE_IDLE;
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.userScrollListener = listener;
    }

    public DataLoadPolicy getLoadPolicy() {
        return loadPolicy;
    }

    public boolean isScrolling() {
        return scrolling;
    }
}
