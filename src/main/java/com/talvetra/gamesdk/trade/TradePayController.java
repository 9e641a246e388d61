package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Intent;

import com.talvetra.gamesdk.api.MDKMomo;

/**
 * The trade of a pay page (the quick trade page and the cashier). A phone bill payment by SMS
 * first asks for the payer's number and a confirmation of the price; WeChat pay runs in its own
 * page, which installs the pay plugin and takes its result.
 */
class TradePayController extends TradeBase {

	public TradePayController(Activity activity) {
		super(activity);
	}

	@Override
	public void startPayment(final Payment payment) {
		if (payment instanceof WechatPayment) {
			Intent intent = new Intent(activity, WechatQuickPayActivity.class);
			intent.putExtra("key_product_id", getProduct().productId);
			intent.putExtra("key_trade_no", getProduct().extendTradeNo);
			activity.startActivity(intent);
			return;
		}
		if (payment == null || !payment.isSMSPay()) {
			super.startPayment(payment);
			return;
		}
		final PhoneInputDialog phoneDialog = new PhoneInputDialog(PhoneUtils.getPhoneNum());
		phoneDialog.show(activity, new PhoneInputDialog.ConfirmListener() {
			@Override
			public void onConfirm(String phoneNum) {
				PhoneUtils.setPhoneNum(phoneNum);
				new PayDetailDialog().show(activity, getProduct(), payment.getFeeStr(), new SingleClickListener() {
					@Override
					public void onConfirm(String... args) {
						TradePayController.super.startPayment(payment);
					}

					@Override
					public void onCancel() {
						TradeResultDispatcher.getInstance().notifyPayCancel(activity, payment, getProduct());
					}
				});
			}
		}, new PhoneInputDialog.CancelListener() {
			@Override
			public void onCancel() {
				phoneDialog.dismiss();
				TradeResultDispatcher.getInstance().notifyPayCancel(activity, payment, getProduct());
			}
		});
	}

	@Override
	public void closePage() {
		finishPayPage();
	}

	@Override
	public void gotoBindAccount() {
		MDKMomo.defaultMDKMomo().goBindAuth(activity);
	}

	@Override
	public void finishPayPage() {
		activity.finish();
	}

	@Override
	public void showGuestPayBind() {
		if (activity instanceof TradeResultDispatcher.PayFinishListener) {
			((TradeResultDispatcher.PayFinishListener) activity).showGuestPayBind();
		}
	}
}
