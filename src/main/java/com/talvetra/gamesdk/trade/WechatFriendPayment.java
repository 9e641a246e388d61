package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Intent;

import com.talvetra.gamesdk.utils.StringUtils;

/**
 * WeChat friend pay (a WeChat friend pays for the payer) through the same pay plugin as
 * WechatPayment, started in friend mode.
 */
class WechatFriendPayment extends Payment {
	Product product = null;
	OrderInfo paymentInfo = null;
	Activity activity = null;
	PayerInfo payer = null;

	public WechatFriendPayment(Product product, PayerInfo payer, Activity activity) {
		this.product = product;
		this.payer = payer;
		this.activity = activity;
		paymentInfo = new OrderInfo();
		paymentInfo.amount = product.getFee(214888);
		needAsync = false;
	}

	@Override
	public void pay() {
		if (!WechatPayment.startPlugin(activity, product, true)) {
			onPayFailed("微信支付插件不可用");
		}
	}

	@Override
	public boolean isAvailable() {
		return paymentInfo.amount != -1;
	}

	@Override
	public boolean isRecommand() {
		return "wechat_friend".equals(payer.getRecommand()) && isAvailable();
	}

	@Override
	public String getFeeStr() {
		return paymentInfo.amount + "元";
	}

	@Override
	public String getDisplayStr() {
		return "微信好友代付";
	}

	@Override
	public void onPaySuccess() {
		Intent data = new Intent();
		data.putExtra("product_id", product.productId);
		data.putExtra(MDKTradeCode.TRADE_CHANNEL, MDKTradeCode.WechatFriendPay);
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
