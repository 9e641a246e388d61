package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.Intent;

/**
 * Result of a trade started by MDKTrade: exactly one of the three methods is called per trade.
 * doSuccess gets MDKTradeCode.CLIENT_PAY_PAYING (paid on the client, the server still verifies)
 * and the result data; doFail gets an MDKTradeCode failure code or the server's code and a message.
 */
public interface TradeIntentCallBack {

	void doSuccess(int code, Intent data, Context context);

	void doFail(int code, String msg, Context context);

	void doCancel(Context context);
}
