/*
 * Builds a centered progress dialog from a named style and layout resource and keeps the latest
 * one in a static field so that dismissWaitingDialog can close it from anywhere. When an AsyncTask
 * is given, cancelling the dialog cancels that task and then notifies the optional HttpCallBack.
 * createDialog only builds the dialog; the caller must show it.
 */
package com.talvetra.gamesdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.MoMoLog;

public class MProgressDialog extends Dialog {
    private Context context = null;
    /**
     * Only the most recently created dialog is tracked; each createDialog call replaces this
     * reference without closing the previous dialog.
     */
    private static MProgressDialog currentDialog = null;

    public MProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static MProgressDialog createDialog(Context context) {
        return createDialog(context, "正在加载...");
    }

    public static MProgressDialog createDialog(Context context, String msg) {
        return createDialog(context, msg, null);
    }

    public static MProgressDialog createDialog(Context context, String msg, AsyncTask task) {
        return createDialog(context, msg, task, null);
    }

    public static MProgressDialog createDialog(Context context, String msg, AsyncTask task, HttpCallBack<?> callBack) {
        MoMoLog.i("context = " + context);

        currentDialog = new MProgressDialog(context, MResource.getIdByName(context, "style", "mdk_custom_progress_dialog"));
        currentDialog.setContentView(MResource.getIdByName(context, "layout", "mdk_widget_progressbar_dialog"));
        // Gravity is set on the window's layout attributes in place so the dialog sits in the
        // screen center.
        currentDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        currentDialog.setCanceledOnTouchOutside(false);

        if (task != null) {
            // A cancel listener is registered only when a task exists; it interrupts the task with
            // cancel(true) before calling doCancel.
            currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    task.cancel(true);
                    if (callBack!=null) {
                        callBack.doCancel();
                    }else {
                        MoMoLog.i("回调为空不做任何处理");
                    }
                }
            });
        }

        return currentDialog;
    }


    /**
     * Dismisses and forgets the tracked dialog only if it is showing; a dialog that was never
     * shown stays referenced.
     */
    public static void dismissWaitingDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

}
