package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;

/**
 * Phone bill payment by SMS code: shows the product, price and the payer's number, takes the
 * verification code the payer got, and can ask for a new code. It stays open on confirm, so a
 * wrong code can be typed again; the payment dismisses it.
 */
class ProductPayDialog implements View.OnClickListener {

	interface ProductPayListener extends SingleClickListener {
		void onResendCode();
	}

	private Dialog dialog;
	private EditText codeEdit;
	private View resendButton;
	private View cancelButton;
	private View sureButton;
	private ProductPayListener listener;

	void show(Activity activity, Product product, OrderInfo info, ProductPayListener listener) throws IllegalAccessException {
		if (activity == null || activity.isFinishing() || product == null || info == null || listener == null) {
			throw new IllegalAccessException("支付页面不可用");
		}
		this.listener = listener;
		View view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "mdk_api_common_pay_product_layout"), null);
		((TextView) view.findViewById(MResource.getIdByName(activity, "id", "goodsName"))).setText(product.subject);
		((TextView) view.findViewById(MResource.getIdByName(activity, "id", "goods_payprice"))).setText(info.amount + "元");
		((TextView) view.findViewById(MResource.getIdByName(activity, "id", "phoneNum"))).setText(PhoneUtils.getPhoneNumSecret());
		codeEdit = (EditText) view.findViewById(MResource.getIdByName(activity, "id", "verifyCode_edit"));
		resendButton = view.findViewById(MResource.getIdByName(activity, "id", "verifyCode_btn"));
		cancelButton = view.findViewById(MResource.getIdByName(activity, "id", "btn_cancel"));
		sureButton = view.findViewById(MResource.getIdByName(activity, "id", "btn_sure"));
		resendButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);

		dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "mdk_update_dialog"));
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
	}

	void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == resendButton) {
			listener.onResendCode();
		} else if (v == sureButton) {
			listener.onConfirm(codeEdit.getText().toString().trim());
		} else if (v == cancelButton) {
			dismiss();
			listener.onCancel();
		}
	}
}
