package com.talvetra.gamesdk.trade;

/**
 * Called on the main thread when the pay information has been loaded, with the payment to use
 * (the recommended one, else the first available; null when the product offers none).
 */
interface TradeListener {

	void onResult(Payment payment);
}
