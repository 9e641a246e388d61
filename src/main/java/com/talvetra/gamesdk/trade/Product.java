package com.talvetra.gamesdk.trade;

import java.util.HashMap;
import java.util.Map;

/**
 * A product to buy and its prices per pay method, as the server gives them.
 */
class Product {
	String productId;
	String subject;
	/** the game's trade number */
	String extendTradeNo;
	/** the server's trade number of the order opened for this product */
	String tradeNo;
	/** the web pay page's address; empty when web pay is not offered */
	String extraParam;
	String roleId;
	String channelParam;
	String serverId;
	String ext1;
	/** 2: quick pay may fall back to the common cashier */
	int payTypeFlag;
	/** 2: a guest pays and is asked to bind an account afterwards */
	int payMode;

	private final Map<Integer, Double> fees = new HashMap<Integer, Double>();

	Product(String productId) {
		this.productId = productId;
	}

	/**
	 * @return the price in yuan for the pay method, or -1 when the method is not offered
	 */
	double getFee(int methodCode) {
		Double fee = fees.get(methodCode);
		return fee == null ? -1 : fee;
	}

	void setFee(int methodCode, double fee) {
		fees.put(methodCode, fee);
	}
}
