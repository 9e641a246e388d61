package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.utils.StringUtils;

/**
 * Asks the user for a mobile number in a modal dialog, pre-filled with the number given to the
 * constructor. show builds the Dialog, binds the cancel and next buttons, sizes it and shows it,
 * and the back key and outside touches are ignored. Next trims the input and checks it with
 * PhoneUtils.isMobileValid; only then does it dismiss and pass the number to the ConfirmListener.
 * Cancel only calls the CancelListener, so the caller must call dismiss to close the dialog.
 */
class PhoneInputDialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    private Button cancelButton;
    private Button nextButton;
    private EditText phoneInput;

    private Dialog dialog;
    private Activity activity;
    private String phoneNum;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;


    /**
     * A null or empty number leaves the input field blank.
     */
    public PhoneInputDialog(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * Each call creates a new Dialog and replaces the stored one, so dismiss reaches only the most
     * recent.
     */
    void show(Activity activity, ConfirmListener confirmListener, CancelListener cancelListener) {
        this.activity = activity;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "mdk_update_dialog"));
        View view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "mdk_api_common_inputphone_layout"), null);
        bindViews(view);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);
        resizeDialog();
        dialog.show();
    }

    private void bindViews(View view) {
        cancelButton = (Button) view.findViewById(MResource.getIdByName(activity, "id", "inputPhone_cancel"));
        nextButton = (Button) view.findViewById(MResource.getIdByName(activity, "id", "inputphone_next"));
        phoneInput = (EditText) view.findViewById(MResource.getIdByName(activity, "id", "et_inputphone"));

        cancelButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        if (!StringUtils.isEmpty(phoneNum)) {
            phoneInput.setText(phoneNum);
            // Places the cursor after the last digit so the pre-filled number can be edited from
            // its end.
            phoneInput.setSelection(phoneNum.length());
        }
    }

    /**
     * 统一的对话框尺寸
     */
    private void resizeDialog() {
        // Same sizing rule as PayDetailDialog: 65% of screen width in landscape and 80% in
        // portrait, so a 1080 px portrait screen gives an 864 px dialog. It always runs, since an
        // Activity is always given.
        WindowManager windowManager = activity.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        if (SDKKit.isLandScape(activity)) {
            params.width = (int) (displayMetrics.widthPixels * 0.65);
        } else {
            params.width = (int) (displayMetrics.widthPixels * 0.80);
        }
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.getWindow().setAttributes(params);
    }

    void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (cancelButton == v) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        } else if (nextButton == v) {
            // With no confirm listener the button does nothing, not even validation.
            if (confirmListener != null) {
                String phoneNumStr = phoneInput.getText().toString().trim();
                // Input that is empty after trimming, such as "   ", shows a toast asking for a
                // number. A non-empty invalid number shows a different toast. In both cases the
                // dialog stays open.
                if (!StringUtils.isEmpty(phoneNumStr)) {
                    if (PhoneUtils.isMobileValid(phoneNumStr)) {
                        dialog.dismiss();
                        confirmListener.onConfirm(phoneNumStr);
                    } else {
                        Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives the trimmed number only after it has passed validation.
     */
    interface ConfirmListener {
        void onConfirm(String phoneNum);
    }

    interface CancelListener {
        void onCancel();
    }
}
