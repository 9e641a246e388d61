package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the web pages' inputs above the soft keyboard in full-screen windows, where the window
 * itself is not resized: the content is shrunk to the part of the screen the keyboard leaves.
 */
public class WebViewFullScreenUtils {
    private static final Map<View, Boolean> ASSISTED = new WeakHashMap<View, Boolean>();

    private WebViewFullScreenUtils() {
    }

    public static void assistActivity(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        final View child = content.getChildAt(0);
        if (ASSISTED.containsKey(child)) {
            return;
        }
        ASSISTED.put(child, Boolean.TRUE);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int previousHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                child.getWindowVisibleDisplayFrame(visible);
                int[] location = new int[2];
                child.getLocationOnScreen(location);
                int usableHeight = visible.bottom - location[1];
                if (usableHeight == previousHeight) {
                    return;
                }
                previousHeight = usableHeight;
                int screenHeight = child.getRootView().getHeight();
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    return;
                }
                // the keyboard takes more than a quarter of the screen: fit above it
                params.height = screenHeight - visible.bottom > screenHeight / 4
                        ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
                child.requestLayout();
            }
        });
    }
}
