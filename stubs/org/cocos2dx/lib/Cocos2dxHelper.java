// Stand-in for the cocos2d-x engine's helper: the message box the game's adapters open.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Cocos2dxHelper {

    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    /** An alert with a confirm and a cancel button, shown on the UI thread; either listener may be null. */
    public static void showMessageBox(final String title, final String message, final String okText,
            final DialogInterface.OnClickListener okListener, final String cancelText,
            final DialogInterface.OnClickListener cancelListener) {
        final Activity activity = sActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(okText, okListener)
                        .setNegativeButton(cancelText, cancelListener)
                        .show();
            }
        });
    }
}
