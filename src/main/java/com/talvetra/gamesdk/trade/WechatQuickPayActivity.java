/*
 * Runs a WeChat payment for the product id and trade number passed in the launching Intent.
 * WechatPayInstaller loads the trade; when it reports through the TradeListener, a WechatPayment
 * is built from its product and payer and dispatched. Activity results are forwarded to the
 * installer.
 */
package com.talvetra.gamesdk.trade;

import android.content.Intent;
import android.os.Bundle;

public class WechatQuickPayActivity extends BaseTradeActivity{

    private boolean paused=false;
    private WechatPayment quickPayer;
    private WechatPayInstaller payManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (payManager==null){
            payManager=new WechatPayInstaller(this);
        }

        payManager.setTradeInfo(getIntent().getStringExtra("key_product_id"),
                getIntent().getStringExtra("key_trade_no"));
        payManager.setTradeListener(new TradeListener() {
            @Override
            public void onResult(Payment payment) {
                quickPayer=new WechatPayment(payManager.getProduct(),payManager.getPayer(),WechatQuickPayActivity.this);
                payManager.dispatchPay(quickPayer);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        payManager.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the page has been paused, the next resume finishes it, so returning to it after
        // anything covered it closes the page.
        if (paused){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
