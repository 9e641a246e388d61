/*
 * Builds and shows a centred dialog with a fixed-size window, using a separate layout, for a
 * message, an optional caller view, a title and confirm/cancel buttons. Flags set beforehand
 * (title, cancelable, key blocking, hidden cancel button, keyboard) are read once inside
 * customViewDialog. That build also assigns the button and icon fields, so setTitleIcon and the
 * listener setters must be called after it. A button tap runs the current listener, if any, and
 * then dismisses the dialog.
 */
package com.talvetra.gamesdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.utils.StringUtils;

public class MAlertUpdateDialog {

    private Button confirmButton;
    private Button cancelButton;
    private Context context;
    private boolean hideCancelBtn;
    private OnConfirmButtonListener confirmListener;
    private OnCancelButtonListener cancelListener;
    private boolean showTitle = true;
    private boolean cancelable = true;
    private ImageView titleIcon;
    private boolean blockKeyCode = false;
    /**
     * When false, the window does not ask for the soft keyboard to be visible.
     */
    private boolean showKeyboard = true;



    public MAlertUpdateDialog(Context context){
        this.context = context;
    }

    /**
     * Example: customViewDialog("Done") passes a null title and then a null view, so only the
     * message and the default title appear.
     */
    public AlertDialog customViewDialog(final String message){
        return customViewDialog(null, message);
    }

    public AlertDialog customViewDialog(final String title, final String message){
        return customViewDialog(null, title, message);
    }

    /**
     * Follows the same build order as the plain alert dialog: fill content, show, replace the
     * window content, then wire the buttons.
     */
    public AlertDialog customViewDialog( final View view, final String title, final String message){

        View dialogLayout = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "mdk_dialog_update_layout"), null);

        LinearLayout contentLayout = (LinearLayout) dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_content_layout"));
        if(!StringUtils.isEmpty(message)){
            TextView mContent = new TextView(context);
            mContent.setTextSize(16);
            // Text color comes from a named color resource rather than a fixed value.
            mContent.setTextColor(context.getResources().getColor(MResource.getIdByName(context, "color", "mdk_text_content")));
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
                // A null or empty title falls back to fixed default text.
                mDialogTitle.setText("提示");
            }
        }

        titleIcon = (ImageView) dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_title_icon"));
        final AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
        Window window = mAlertDialog.getWindow();
        // Showing first lets the later setContentView replace the AlertDialog's own content.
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
        // Skipped when showKeyboard is false; the focus flags above are cleared in either case.
        if(showKeyboard)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setGravity(Gravity.CENTER);
        // Width and height both come from SDKKit.getPixels(300, context), so the window is square
        // whatever the content.
        window.setLayout(SDKKit.getPixels(300, context), SDKKit.getPixels(300, context));
        window.setBackgroundDrawableResource(MResource.getIdByName(context, "color", "mdk_white_trans_0"));
        window.setContentView(dialogLayout);

        confirmButton = (Button) dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_dialog_confirm_btn"));
        if(confirmListener == null){
            confirmButton.setText("确  定");
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at tap time, so one set after the build is used.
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

        // This layout is not searched for a divider, so only the button is hidden.
        if(hideCancelBtn){
            cancelButton.setVisibility(View.GONE);
        }else{
            cancelButton.setVisibility(View.VISIBLE);
        }

        return mAlertDialog;
    }


    /**
     * Works only after customViewDialog has assigned titleIcon.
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
     * Must follow customViewDialog; this overload resets the label to the default text.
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

    public void setOnCancelButtonListener(String cancelStr, OnCancelButtonListener listener){
        cancelButton.setText(cancelStr);
        cancelListener = listener;
    }

    /**
     * Read at build time, so it must be set before customViewDialog.
     */
    public void setShowKeyboard(boolean isShow){
        this.showKeyboard = isShow;
    }

    public interface OnConfirmButtonListener{
        public void onConfirmListener();
    }

    public interface OnCancelButtonListener{
        public void onCancelListener();
    }
}
