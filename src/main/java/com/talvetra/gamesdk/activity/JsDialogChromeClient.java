/*
 * Shows a WebView page's JavaScript alert, confirm and prompt in MAlertDialog instead of the
 * system dialogs. Each of these three methods returns true, which tells the WebView that the
 * client handles the dialog and will settle the JsResult. The page's script waits until confirm or
 * cancel is called on that result. All three dialogs are set non-cancelable with key handling
 * blocked.
 */
package com.talvetra.gamesdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.MAlertDialog;

/**
 * Js提示框,重写WebChromeClient进行弹框
 *
 */
class JsDialogChromeClient extends WebChromeClient {

    /**
     * The result is confirmed right after the dialog is built, so the page's script resumes
     * without waiting for the user to close it.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        MAlertDialog m = new MAlertDialog(view.getContext());
        m.setCancelable(false);
        m.setIsHideCancelBtn(true);
        m.setBlockKeyCode(true);
        m.customViewDialog(message);

        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        MAlertDialog m = new MAlertDialog(view.getContext());
        m.setCancelable(false);
        m.setBlockKeyCode(true);
        // Confirm makes the page's confirm() return true; the cancel button makes it return false.
        m.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {

            @Override
            public void onConfirmListener() {
                result.confirm();
            }
        });
        m.setOnCancelButtonListener(new MAlertDialog.OnCancelButtonListener() {

            @Override
            public void onCancelListener() {
                result.cancel();
            }
        });

        AlertDialog dialog = m.customViewDialog(message);

        // Also settles the result as cancelled if the dialog is cancelled some other way, so the
        // page's script does not stay blocked.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                result.cancel();

            }
        });
        return true;
    }

    /**
     * Only logs; the default WebChromeClient behaviour decides the outcome.
     */
    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message,
                                    JsResult result) {
        MoMoLog.i("onJsBeforeUnload======");
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, final JsPromptResult result) {
        MAlertDialog m = new MAlertDialog(view.getContext());
        m.setCancelable(false);
        m.setBlockKeyCode(true);
        // A single-line field pre-filled with the page's default value; on confirm its text
        // becomes the value prompt() returns.
        final EditText et = new EditText(view.getContext());
        et.setSingleLine();
        et.setText(defaultValue);
        m.customViewDialog(et, "", message);
        m.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {

            @Override
            public void onConfirmListener() {
                result.confirm(et.getText().toString());

            }
        });
        m.setOnCancelButtonListener(new MAlertDialog.OnCancelButtonListener() {

            @Override
            public void onCancelListener() {
                // Cancel makes the page's prompt() return null.
                result.cancel();
            }
        });

        return true;
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void onProgressChanged(WebView listener, int progress) {
    }
}
