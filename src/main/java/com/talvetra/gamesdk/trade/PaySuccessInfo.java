package com.talvetra.gamesdk.trade;

import android.content.Intent;

/**
 * A payment that the client saw succeed; the server still verifies it.
 */
class PaySuccessInfo {
	int code;
	Intent data;
	/** the payer is a guest and is asked to bind an account */
	boolean needBind;
	/** the server's trade number */
	String tradeNo;
	String imsi;
	String phoneSecret;

	PaySuccessInfo(int code, Intent data, boolean needBind, String tradeNo) {
		this(code, needBind, data, tradeNo, null, null);
	}

	PaySuccessInfo(int code, boolean needBind, Intent data, String tradeNo, String imsi, String phoneSecret) {
		this.code = code;
		this.needBind = needBind;
		this.data = data;
		this.tradeNo = tradeNo;
		this.imsi = imsi;
		this.phoneSecret = phoneSecret;
	}
}
