package com.talvetra.gamesdk.trade;

/**
 * The payer as the server describes it: the pay channel recommended for this user
 * ("alipay", "unionpay", "yoyipay", "hpay", "wechat", "wechat_friend").
 */
class PayerInfo {

	String recommand;

	public String getRecommand() {
		return recommand;
	}
}
