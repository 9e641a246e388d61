/*
 * Builds and shows a centred dialog from an inflated layout, with an optional message, an optional
 * caller-supplied view, a title bar, and confirm and cancel buttons. All layout, view, color and
 * drawable ids are looked up by name through MResource. Callers set the flags (title, cancelable,
 * key blocking, hidden cancel button) before calling customViewDialog, which reads them once while
 * building. The title-icon and button-listener setters must be called after it, because they write
 * to views that only a build assigns. Each build rebinds those view fields to the newest dialog.
 */
package com.talvetra.gamesdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.utils.StringUtils;

public class MAlertDialog {

    /**
     * Null until the first customViewDialog call, then bound to that dialog's views; a later build
     * rebinds them to the new dialog.
     */
    private Button confirmButton;
    private Button cancelButton;
    private Context context;
    private boolean hideCancelBtn;
    /**
     * Read when a button is tapped, not while the dialog is built, so a listener set after
     * customViewDialog still runs.
     */
    private OnConfirmButtonListener confirmListener;
    private OnCancelButtonListener cancelListener;
    /**
     * These flags are read only during customViewDialog; changing them later does not affect a
     * dialog already shown.
     */
    private boolean showTitle = true;
    private boolean cancelable = true;
    private ImageView titleIcon;
    /**
     * When true, every key event is consumed, including Back.
     */
    private boolean blockKeyCode = false;
    private View divider;



    public MAlertDialog(Context context){
        this.context = context;
    }

    /**
     * Example: customViewDialog("Saved") picks the String title overload with a null title, then
     * the three-argument overload with a null view, so the dialog shows the default title.
     */
    public AlertDialog customViewDialog(final String message){
        return customViewDialog(null, message);
    }

    /**
     * Chains through null title and null view to the overload that takes a SpannableString
     * message.
     */
    public AlertDialog customViewDialog(final SpannableString message){
        return customViewDialog(null, message);
    }

    public AlertDialog customViewDialog(final String title, final String message){
        return customViewDialog(null, title, message);
    }

    public AlertDialog customViewDialog(final String title, final SpannableString message){
        return customViewDialog(null, title, message);
    }


    /**
     * Inflates a fresh layout, fills the content area and title, shows the dialog, swaps in the
     * layout as window content, then wires the buttons and returns the shown dialog.
     */
    public AlertDialog customViewDialog( final View view, final String title, final String message){

        View dialogLayout = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "mdk_dialog_layout"), null);

        LinearLayout contentLayout = (LinearLayout) dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_content_layout"));
        // The message view is added before the custom view, so the message appears above it; with
        // an empty message only the view is shown.
        if(!StringUtils.isEmpty(message)){
            TextView mContent = new TextView(context);
            mContent.setTextSize(16);
            mContent.setTextColor(0xFF555555);
            mContent.setText(message);
            mContent.setGravity(Gravity.CENTER_HORIZONTAL);

            contentLayout.addView(mContent);
        }

        if(view != null){
            contentLayout.addView(view);
        }

        if (isShowTitle()) {
            TextView mDialogTitle = (TextView)dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_dialog_title_tv"));
            mDialogTitle.setVisibility(View.VISIBLE);

            dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_dialog_title_line")).setVisibility(View.VISIBLE);

            // A null or empty title falls back to fixed default text.
            if(!StringUtils.isEmpty(title)){
                mDialogTitle.setText(title);
            }else{
                mDialogTitle.setText("提示");
            }
        }

        // Kept so setTitleIcon can reveal the icon after the build.
        titleIcon = (ImageView) dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_title_icon"));
        divider = dialogLayout.findViewById(MResource.getIdByName(context, "id", "line"));
        final AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
        Window window = mAlertDialog.getWindow();
        // show() runs before setContentView because AlertDialog installs its own content while
        // showing; the later setContentView replaces that with the custom layout.
        mAlertDialog.show();
        mAlertDialog.setCancelable(cancelable);
        // Consuming every key keeps Back from closing the dialog even when it is cancelable.
        if(blockKeyCode){
            mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
        }
        // Clearing these flags lets views in the custom content take focus and bring up the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(MResource.getIdByName(context, "color", "mdk_white_trans_0"));
        window.setContentView(dialogLayout);

        confirmButton = (Button) dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_dialog_confirm_btn"));
        // Default text is set only when no listener exists yet; if a listener was set earlier, the
        // new button keeps the text from the layout.
        if(confirmListener == null){
            confirmButton.setText("确  定");
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, then the dialog is always dismissed, so a tap closes it
                // whether or not a listener is set.
                if(confirmListener != null)
                    confirmListener.onConfirmListener();
                mAlertDialog.dismiss();
            }
        });

        cancelButton = (Button) dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_dialog_cancel_btn"));
        if(cancelListener == null){
            cancelButton.setText("取  消");
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelListener != null){
                    cancelListener.onCancelListener();
                }
                mAlertDialog.dismiss();
            }
        });

        // The divider is hidden with the cancel button so no separator is left beside the lone
        // confirm button.
        if(hideCancelBtn){
            divider.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }else{
            cancelButton.setVisibility(View.VISIBLE);
        }

        return mAlertDialog;
    }


    /**
     * Must be called after customViewDialog, since titleIcon is only assigned during a build.
     */
    public void setTitleIcon(String resName){
        titleIcon.setVisibility(View.VISIBLE);
        titleIcon.setBackgroundResource(MResource.getIdByName(context, "drawable", resName));
    }

    public void setIsShowTitle(boolean isShowTitle){
        this.showTitle = isShowTitle;
    }

    private boolean isShowTitle(){
        return showTitle;
    }

    public void setCancelable(boolean isCancelable){
        this.cancelable = isCancelable;
    }

    public void setBlockKeyCode(boolean isBlockKeyCode){
        this.blockKeyCode = isBlockKeyCode;
    }

    public void setIsHideCancelBtn(boolean isHideCancelBtn){
        this.hideCancelBtn = isHideCancelBtn;
    }

    /**
     * Must follow customViewDialog because it writes to the button from the most recent build;
     * this overload also resets the text to the default.
     */
    public void setOnConfirmButtonListener(OnConfirmButtonListener listener){
        confirmButton.setText("确  定");
        confirmListener = listener;
    }

    public void setOnConfirmButtonListener(String confirmStr, OnConfirmButtonListener listener){
        confirmButton.setText(confirmStr);
        confirmListener = listener;
    }

    public void setOnCancelButtonListener(OnCancelButtonListener listener){
        cancelButton.setText("取  消");
        cancelListener = listener;
    }

    /**
     * The given text replaces the button label at once; the listener takes effect on the next tap.
     */
    public void setOnCancelButtonListener(String cancelStr, OnCancelButtonListener listener){
        cancelButton.setText(cancelStr);
        cancelListener = listener;
    }

    public interface OnConfirmButtonListener{
        public void onConfirmListener();
    }

    public interface OnCancelButtonListener{
        public void onCancelListener();
    }

    /**
     * Same steps as the String version, differing only in the message type, so rich text spans can
     * be shown.
     */
    public AlertDialog customViewDialog(final View view, final String title, final SpannableString message){

        View dialogLayout = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "mdk_dialog_layout"), null);

        LinearLayout contentLayout = (LinearLayout) dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_content_layout"));
        if(!StringUtils.isEmpty(message)){
            TextView mContent = new TextView(context);
            mContent.setTextSize(16);
            mContent.setTextColor(0xFF555555);
            mContent.setText(message);
            mContent.setGravity(Gravity.CENTER_HORIZONTAL);

            contentLayout.addView(mContent);
        }

        if(view != null){
            contentLayout.addView(view);
        }

        if (isShowTitle()) {
            TextView mDialogTitle = (TextView)dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_dialog_title_tv"));
            mDialogTitle.setVisibility(View.VISIBLE);

            dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_dialog_title_line")).setVisibility(View.VISIBLE);

            if(!StringUtils.isEmpty(title)){
                mDialogTitle.setText(title);
            }else{
                mDialogTitle.setText("提示");
            }
        }

        titleIcon = (ImageView) dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_title_icon"));
        divider = dialogLayout.findViewById(MResource.getIdByName(context, "id", "line"));
        final AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
        Window window = mAlertDialog.getWindow();
        mAlertDialog.show();
        mAlertDialog.setCancelable(cancelable);
        if(blockKeyCode){
            mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(MResource.getIdByName(context, "color", "mdk_white_trans_0"));
        window.setContentView(dialogLayout);

        confirmButton = (Button) dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_dialog_confirm_btn"));
        if(confirmListener == null){
            confirmButton.setText("确  定");
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmListener != null)
                    confirmListener.onConfirmListener();
                mAlertDialog.dismiss();
            }
        });

        cancelButton = (Button) dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_dialog_cancel_btn"));
        if(cancelListener == null){
            cancelButton.setText("取  消");
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelListener != null){
                    cancelListener.onCancelListener();
                }
                mAlertDialog.dismiss();
            }
        });

        if(hideCancelBtn){
            divider.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }else{
            cancelButton.setVisibility(View.VISIBLE);
        }

        return mAlertDialog;
    }

}
