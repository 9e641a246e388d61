/*
 * Shared constants for the trade package: int codes for pay channels and client pay results, and
 * string keys for Intent extras that carry the channel, the pass-through extend number and an
 * error message. Some codes share a value, for example YouYiFuPay and
 * CLEINT_WECHAT_FRIEND_PAY_UNKOWN are both 9.
 */
package com.talvetra.gamesdk.trade;

public class MDKTradeCode {

	/**
	 * 支付宝支付
	 */
	public final static int AliPay = 0;
	/**
	 * 正在支付
	 */
	public final static int CLIENT_PAY_PAYING = 2;
	/**
	 * app支付失败
	 */
	public final static int CLIENT_PAY_FAILED = 3;
	/**
	 * 网页支付失败
	 */
	public final static int CLIENT_PAY_FAILED_WEB = 4;

	/**
	 * 银联支付
	 */
	public final static int UPPay = 6;

	/**
	 * 友易付支付
	 */
	public final static int YouYiFuPay = 9;
	/**
	 * 微信好友支付成功
	 */
	public final static int CLEINT_WECHAT_FRIEND_PAY_SUCCESS = 8;
	/**
	 * 微信好友支付结果未知
	 */
	public final static int CLEINT_WECHAT_FRIEND_PAY_UNKOWN = 9;

	/**
	 * 微信好友支付失败
	 */
	public final static int CLEINT_WECHAT_FRIEND_PAY_FAIL = 10;

	/**
	 * 支付渠道
	 */
	public static final String TRADE_CHANNEL = "trade_channel";

	/**
	 * 支付透传扩展参数
	 */
	public static final String TRADE_EXTENDNUMBER = "trade_extendnumber";

	/**
	 * Extra key under which failure reports, such as MDKWebPayActivity's, carry a readable error
	 * message.
	 */
	public static final String TRADE_ERROR_MSG = "trade_error_msg";

	/**
	 * 微信支付
	 */
	public final static int WechatPay = 13;
	/**
	 * 微信好友支付
	 */
	public final static int WechatFriendPay = 14;

	/**
	 * Returns "yoyipay" only for channel 9 and an empty string for every other value.
	 */
	static String getChannelName(int channel) {
		String channelName = "";
		switch (channel) {
		case 9:
			channelName = "yoyipay";
			break;
		default:
			break;
		}
		return channelName;
	}

	public final static String WECHAT_PAY_PACKAGE_NAME = "com.talvetra.gamesdk.wechat.pay";

}
