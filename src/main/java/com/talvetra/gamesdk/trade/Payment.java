package com.talvetra.gamesdk.trade;

import android.content.Intent;

import com.talvetra.gamesdk.http.manager.UploadErrorTradeNoHttpManager;
import com.talvetra.gamesdk.utils.StringUtils;

/**
 * One pay channel for one product. TradeBase.startPayment runs getSign (on a worker thread when
 * isNeedAsync) and then pay(); the channel reports through TradeResultDispatcher.
 */
abstract class Payment {

	/** the sign step talks to the server, so it runs on a worker thread */
	protected boolean needAsync = true;

	/** set while a payment of this channel runs, so a second confirm does not start another */
	private boolean paying = false;

	/** asks the server for the order of this channel */
	public void getSign() throws Exception {
	}

	/** submits the order at API level (SMS code channels) */
	public void apiLevalPay() throws Exception {
	}

	public abstract void pay();

	public abstract boolean isAvailable();

	public boolean isRecommand() {
		return false;
	}

	public boolean isNeedAsync() {
		return needAsync;
	}

	public boolean isSMSPay() {
		return false;
	}

	public abstract String getFeeStr();

	public abstract String getDisplayStr();

	public abstract void onPaySuccess();

	public abstract void onPayFailed(String error_msg);

	/**
	 * Marks the payment as running. Returns false when it already runs.
	 */
	synchronized boolean markPaying() {
		if (paying) {
			return false;
		}
		paying = true;
		return true;
	}

	/**
	 * The payment ended without success: it may be started again.
	 */
	public void start() {
		resetPayState();
	}

	public synchronized void resetPayState() {
		paying = false;
	}

	/**
	 * Builds the failure data and reports the failed trade to the server.
	 */
	public Intent setClientBannedData(String tradeNo, String channelName, String msg) {
		Intent data = new Intent();
		data.putExtra(MDKTradeCode.TRADE_ERROR_MSG, msg);
		if (!StringUtils.isEmpty(tradeNo)) {
			new UploadErrorTradeNoHttpManager().uploadErrorTradeNo(channelName, tradeNo, msg);
		}
		return data;
	}
}
