package com.talvetra.gamesdk.trade;

/**
 * One order of one payment, filled by the server's sign step (PayApi).
 */
class OrderInfo {
	/** price in yuan for this channel, -1 when the channel is not offered */
	public double amount = -1;
	/** the order string that the channel's SDK takes (Alipay) */
	public String subject;
	/** the game's trade number, sent back as trade_extendnumber */
	public String signature;
	/** the server's trade number */
	public String notifyUrl;
	/** extra input of the payer, e.g. the SMS verification code */
	public String extraData;

	public OrderInfo() {
	}
}
