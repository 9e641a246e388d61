package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

/**
 * Shows a modal confirmation dialog for a product payment, with the product subject, the fee and a
 * hint sentence built around the fee. show checks its arguments, inflates and fills the layout in
 * bindViews, then creates, sizes and shows the Dialog. bindViews must come first because
 * showDialog sets its view as content. The back key and outside touches are ignored, so only the
 * two buttons close it, and each dismisses before calling the SingleClickListener.
 */
class PayDetailDialog implements DialogInterface.OnKeyListener, View.OnClickListener {

    private Button cancelButton;
    private Button okButton;
    private TextView notifyText;
    private TextView goodsNameText;
    private TextView priceText;

    private SingleClickListener listener;
    private Dialog dialog;
    private Context context;
    private View view;
    private Product product;
    private String payFee;

    void show(Context context, Product product, String payFee, SingleClickListener listener) {
        // Any null argument or an empty fee logs an error and returns without showing anything or
        // changing stored state.
        if (listener == null || product == null || context == null || StringUtils.isEmpty(payFee)) {
            MoMoLog.e("参数不可为空");
            return;
        } else {
            this.listener = listener;
            this.product = product;
            this.context = context;
            this.payFee = payFee;
        }
        bindViews();
        showDialog();
    }

    private void showDialog() {
        dialog = new Dialog(context, MResource.getIdByName(context, "style", "mdk_update_dialog"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);
        adjustWidth(context);
        dialog.show();
    }

    /**
     * Resized only when the context is an Activity; otherwise the dialog keeps the style's width.
     * Width is 65% of the screen in landscape and 80% in portrait, truncated: a 1920 px landscape
     * screen gives 1248 px and a 1080 px portrait screen gives 864 px.
     */
    private void adjustWidth(Context context) {
        if (context instanceof Activity) {
            WindowManager windowManager = (WindowManager) ((Activity) context).getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if (SDKKit.isLandScape(context)) {
                params.width = (int) (displayMetrics.widthPixels * 0.65);
            } else {
                params.width = (int) (displayMetrics.widthPixels * 0.80);
            }
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.getWindow().setAttributes(params);
        }
    }

    private void bindViews() {
        view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "mdk_api_product_pay_detail_layout"), null);
        cancelButton = (Button) view.findViewById(MResource.getIdByName(context, "id", "pay_btn_cancel"));
        okButton = (Button) view.findViewById(MResource.getIdByName(context, "id", "pay_btn_ok"));
        notifyText = (TextView) view.findViewById(MResource.getIdByName(context, "id", "pay_notify"));
        goodsNameText = (TextView) view.findViewById(MResource.getIdByName(context, "id", "pay_goods_name"));
        priceText = (TextView) view.findViewById(MResource.getIdByName(context, "id", "pay_payprice"));
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        fillViews();
    }

    private void fillViews() {
        // The fee is placed between the two hint resource strings, followed by a comma: hint1 +
        // payFee + "," + hint2.
        notifyText.setText(context.getResources().getString(MResource.getIdByName(context, "string", "mdk_pay_hint1")) + payFee + "," + context.getResources().getString(MResource.getIdByName(context, "string", "mdk_pay_hint2")));
        goodsNameText.setText(product.subject);
        priceText.setText(payFee);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so repeated calls are
     * harmless.
     */
    void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener the click is only logged and the dialog stays open.
        if (listener != null) {
            if (v == cancelButton) {
                dismiss();
                listener.onCancel();
            } else if (v == okButton) {
                dismiss();
                // The confirm callback receives an empty array because this dialog collects no
                // input.
                listener.onConfirm(new String[0]);
            }
        } else {
            MoMoLog.i("监听器为空，不做任何处理");
        }
    }
}
