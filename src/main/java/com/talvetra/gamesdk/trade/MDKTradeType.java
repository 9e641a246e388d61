/*
 * Payment modes given to MDKTrade, each carrying the int flag that MDKTrade's switches test.
 */
package com.talvetra.gamesdk.trade;

/**
 * MDKTradeType 普通支付 快捷支付 微信快捷支付 支付宝快捷支付
 */
public enum MDKTradeType {
	COMMTRADE(1), QUICKTRADE(2), WECHATQUICKTRADE(4), ALIQUICKTRADE(5);

	private int flag;

	public int getFlag() {
		return flag;
	}

	private MDKTradeType(int i) {
		flag = i;
	}
}
