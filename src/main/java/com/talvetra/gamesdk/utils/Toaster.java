package com.talvetra.gamesdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talvetra.gamesdk.api.SDKKit;

/**
 * 在主线程弹出 Toast，可在任意线程调用
 */
public class Toaster {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showInvalidate(final CharSequence text, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SDKKit.defaultkit().getContext(), text, duration).show();
            }
        });
    }
}
