package com.talvetra.gamesdk.trade;

import android.app.Activity;

/**
 * WeChat pay through the pay plugin app.
 */
class WechatPayment extends WechatPluginPayment {

	public WechatPayment(Product product, PayerInfo payer, Activity activity) {
		super(product, payer, activity, 91012, "wechat", "微信支付", MDKTradeCode.WechatPay, false);
	}
}
