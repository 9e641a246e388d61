/*
 * Starts a quick payment without a layout of its own: it hands the product id and optional trade
 * number from its Intent to TradePayController, asks it for the payment info and starts the
 * payment with the Payment the listener receives.
 */
package com.talvetra.gamesdk.trade;

import android.os.Bundle;

public class MDKTradeQuickActivity extends BaseTradeActivity {

	private TradePayController presenter;
	private Payment payment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created only if null, so one controller serves the instance.
		if (presenter == null) {
			presenter = new TradePayController(this);
		}

		presenter.initProduct(getIntent().getStringExtra("key_product_id"), getIntent().getStringExtra("key_trade_no"));

		presenter.queryPayInfo(new TradeListener() {

			@Override
			public void onResult(Payment payment) {
				MDKTradeQuickActivity.this.payment = payment;
				presenter.startPayment(MDKTradeQuickActivity.this.payment);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
