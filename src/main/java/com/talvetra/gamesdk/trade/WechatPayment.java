package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Intent;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

/**
 * WeChat pay through the pay plugin app (com.talvetra.gamesdk.wechat.pay), which orders with the
 * server itself and answers with result code 1088 and extra wechat_pay_result ("0" paid, "-1"
 * failed, "-2" cancelled) to request code 155 (WechatPayInstaller.onActivityResult).
 */
class WechatPayment extends Payment {
	static final int REQUEST_CODE = 155;

	Product product = null;
	OrderInfo paymentInfo = null;
	Activity activity = null;
	PayerInfo payer = null;

	public WechatPayment(Product product, PayerInfo payer, Activity activity) {
		this.product = product;
		this.payer = payer;
		this.activity = activity;
		paymentInfo = new OrderInfo();
		paymentInfo.amount = product.getFee(91012);
		needAsync = false;
	}

	@Override
	public void pay() {
		if (!startPlugin(activity, product, false)) {
			onPayFailed("微信支付插件不可用");
		}
	}

	/**
	 * Starts the pay plugin for a result; false when it is not installed.
	 */
	static boolean startPlugin(Activity activity, Product product, boolean friendPay) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(MDKTradeCode.WECHAT_PAY_PACKAGE_NAME);
		if (intent == null) {
			return false;
		}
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
		return "wechat".equals(payer.getRecommand()) && isAvailable();
	}

	@Override
	public String getFeeStr() {
		return paymentInfo.amount + "元";
	}

	@Override
	public String getDisplayStr() {
		return "微信支付";
	}

	@Override
	public void onPaySuccess() {
		Intent data = new Intent();
		data.putExtra("product_id", product.productId);
		data.putExtra(MDKTradeCode.TRADE_CHANNEL, MDKTradeCode.WechatPay);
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
