package com.talvetra.gamesdk.trade;

import android.app.Activity;

/**
 * WeChat friend pay (a WeChat friend pays for the payer) through the same pay plugin as
 * WechatPayment, started in friend mode.
 */
class WechatFriendPayment extends WechatPluginPayment {

	public WechatFriendPayment(Product product, PayerInfo payer, Activity activity) {
		super(product, payer, activity, 214888, "wechat_friend", "微信好友代付", MDKTradeCode.WechatFriendPay, true);
	}
}
