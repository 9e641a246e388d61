package com.talvetra.gamesdk.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.talvetra.gamesdk.bean.DropzoneInfo;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

/**
 * Hides the floating button at its edge once it has been left alone for a while, and shows its red
 * points as the server's last dropzone answer set them.
 */
public class AutoHideHelper {
    /** Idle time before the button hides. */
    static final long HIDE_DELAY_MS = 3000;

    private final DropzoneCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            callback.doHideAnimator();
        }
    };

    public AutoHideHelper(DropzoneCallback callback, Activity activity) {
        this.callback = callback;
        DropzoneInfo info = (DropzoneInfo) SharedPreferencesUtil.getObject(activity, "dropzone_info_key", "dropzone_info_filename");
        if (info != null) {
            callback.showRedPoint(info.getFeedBackRedPoint(), info.getMsgCenterRedPoint());
        }
    }

    /** (Re)starts the idle countdown. */
    public void startTimer() {
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, HIDE_DELAY_MS);
    }

    public void cancelTimer() {
        handler.removeCallbacks(hideTask);
    }

    /** Hides without waiting for the countdown. */
    public void hideNow() {
        handler.removeCallbacks(hideTask);
        handler.post(hideTask);
    }
}
