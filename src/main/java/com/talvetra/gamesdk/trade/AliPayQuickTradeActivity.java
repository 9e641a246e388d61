/*
 * Starts a payment straight away without a selection page. onCreate builds a DefaultPayPage whose
 * page hooks do nothing, then loads the product id and trade number from the intent extras. It
 * queries pay info, and when the listener fires it starts an AlipayPayment through that page.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.os.Bundle;

/**
 * 
 * 外部的调用接口 直接发起支付的activity
 * 
 */
public class AliPayQuickTradeActivity extends BaseTradeActivity {

	private TradeBase page;

	private AlipayPayment aliPayPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (this.page == null) {
			this.page = new DefaultPayPage(this);
		}
		this.page.initProduct(this.getIntent().getStringExtra("key_product_id"), getIntent().getStringExtra("key_trade_no"));
		
		this.page.queryPayInfo(new TradeListener() {
			@Override
			public void onResult(Payment method) {
				// The Payment handed to onResult is ignored. An AlipayPayment is always built from
				// the product and payer that the page holds once the query has finished.
				aliPayPage = new AlipayPayment(page.getProduct(), page.getPayer(), AliPayQuickTradeActivity.this);
				page.startPayment(aliPayPage);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class DefaultPayPage extends TradeBase {
		public DefaultPayPage(Activity activity) {
			super(activity);
		}

		@Override
		public void closePage() {

		}

		@Override
		public void gotoBindAccount() {

		}

		@Override
		public void finishPayPage() {

		}

		@Override
		public void showGuestPayBind() {

		}

	}

}
