package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Intent;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

/**
 * Pay through the WeChat pay plugin app (com.talvetra.gamesdk.wechat.pay), which orders with the
 * server itself and answers with result code 1088 and extra wechat_pay_result ("0" paid, "-1"
 * failed, "-2" cancelled) to request code 155 (WechatPayInstaller.onActivityResult).
 */
abstract class WechatPluginPayment extends Payment {
	static final int REQUEST_CODE = 155;

	Product product = null;
	OrderInfo paymentInfo = null;
	Activity activity = null;
	PayerInfo payer = null;
	private final String recommand;
	private final String displayStr;
	private final int channel;
	private final boolean friendPay;

	WechatPluginPayment(Product product, PayerInfo payer, Activity activity, int feeCode,
			String recommand, String displayStr, int channel, boolean friendPay) {
		this.product = product;
		this.payer = payer;
		this.activity = activity;
		paymentInfo = new OrderInfo();
		paymentInfo.amount = product.getFee(feeCode);
		needAsync = false;
		this.recommand = recommand;
		this.displayStr = displayStr;
		this.channel = channel;
		this.friendPay = friendPay;
	}

	@Override
	public void pay() {
		if (!startPlugin()) {
			onPayFailed("微信支付插件不可用");
		}
	}

	/**
	 * Starts the pay plugin for a result; false when it is not installed.
	 */
	private boolean startPlugin() {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(MDKTradeCode.WECHAT_PAY_PACKAGE_NAME);
		if (intent == null) {
			return false;
		}
		intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("product_id", product.productId);
		intent.putExtra("app_trade_no", product.extendTradeNo);
		intent.putExtra("app_id", AuthManager.getInstance().getAppid());
		intent.putExtra("token", AuthManager.getInstance().getToken());
		intent.putExtra("ua", SDKKit.defaultkit().getUserAgentStr());
		intent.putExtra("friend_pay", friendPay);
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
			return true;
		} catch (Exception e) {
			MoMoLog.e(e);
			return false;
		}
	}

	@Override
	public boolean isAvailable() {
		return paymentInfo.amount != -1;
	}

	@Override
	public boolean isRecommand() {
		return recommand.equals(payer.getRecommand()) && isAvailable();
	}

	@Override
	public String getFeeStr() {
		return paymentInfo.amount + "元";
	}

	@Override
	public String getDisplayStr() {
		return displayStr;
	}

	@Override
	public void onPaySuccess() {
		Intent data = new Intent();
		data.putExtra("product_id", product.productId);
		data.putExtra(MDKTradeCode.TRADE_CHANNEL, channel);
		if (!StringUtils.isEmpty(product.extendTradeNo)) {
			data.putExtra(MDKTradeCode.TRADE_EXTENDNUMBER, product.extendTradeNo);
		}
		TradeResultDispatcher.getInstance().notifyPaySuccess(activity, new PaySuccessInfo(MDKTradeCode.CLIENT_PAY_PAYING, data, product.payMode == 2, null));
	}

	@Override
	public void onPayFailed(String error_msg) {
		start();
		Intent data = new Intent();
		data.putExtra(MDKTradeCode.TRADE_ERROR_MSG, error_msg);
		TradeResultDispatcher.getInstance().notifyPayFailed(MDKTradeCode.CLIENT_PAY_FAILED, data, activity);
	}
}
