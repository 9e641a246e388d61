/*
 * Pays for a product through the UnionPay plugin and reports the outcome to TradeResultDispatcher.
 * getSign asks PayApi to fill paymentInfo, and pay launches the plugin activity with
 * paymentInfo.transactionNumber. The hosting activity must forward onActivityResult here so the
 * plugin's pay_result becomes success, cancel or failure.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Intent;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * 银联支付
 */
public class UPPay extends Payment{
    Product product = null;
    Activity activity = null;
    UnionPayInfo paymentInfo = null;
    PayerInfo payer = null;

    public UPPay(Product product, PayerInfo payer, Activity activity) {
        this.product = product;
        paymentInfo = new UnionPayInfo();
        // getFee returning -1 marks this channel as unavailable, as isAvailable checks.
        paymentInfo.amount = product.getFee(598);
        this.payer = payer;
        this.activity = activity;
    }

    @Override
    public boolean isNeedAsync() {
        return needAsync;
    }

    @Override
    public void getSign() throws Exception {
        PayApi.getInstance().requestUnionPaySign(product, paymentInfo);
    }

    @Override
    public void pay() {
        try {
            MoMoLog.i("tn = " + paymentInfo.transactionNumber);
            // If the plugin cannot be started, the exception is logged and reported as a failure
            // with code 3.
            UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, paymentInfo.transactionNumber, "00");
        } catch (Exception e) {
            MoMoLog.e(e);
            onPayFailed(e.getMessage());
        }
    }

    class UnionPayInfo extends OrderInfo {
        public String transactionNumber; // 银联交易编码
    }

    @Override
    public boolean isAvailable() {
        MoMoLog.d("银联金额 = " + paymentInfo.amount);
        return !(paymentInfo.amount == -1);
    }

    @Override
    public boolean isRecommand() {
        // True only when the payer's recommendation is exactly "unionpay" and the amount is not
        // -1.
        return !StringUtils.isEmpty(payer.getRecommand()) && payer.getRecommand().equals("unionpay") && isAvailable();
    }

    @Override
    public String getFeeStr() {
        return paymentInfo.amount + "元";
    }

    @Override
    public void onPaySuccess() {
        MoMoLog.i("银联支付成功");
        Intent data = new Intent();
        data.putExtra("product_id", product.productId);
        // Channel 6 identifies this payment. The signature is added only when non-empty, and the
        // PaySuccessInfo flag is true only when payMode is 2.
        data.putExtra("trade_channel", 6);
        if (!StringUtils.isEmpty(paymentInfo.signature)) {
            data.putExtra("trade_extendnumber", paymentInfo.signature);
        }
        TradeResultDispatcher.getInstance().notifyPaySuccess(activity, new PaySuccessInfo(2, data, product.payMode == 2 ? true : false, paymentInfo.notifyUrl));
    }

    /**
     * Runs the inherited start() before sending the message under the given code; the one-argument
     * overload always uses 3.
     */
    public void onPayFailed(int errorCode, String error_msg) {
        MoMoLog.i("银联支付失败");
        start();
        Intent data = new Intent();
        data.putExtra("trade_error_msg", error_msg);
        TradeResultDispatcher.getInstance().notifyPayFailed(errorCode, data, activity);
    }

    @Override
    public void onPayFailed(String error_msg) {
        onPayFailed(3, error_msg);
    }

    @Override
    public String getDisplayStr() {
        return "银联支付";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pay_result is compared case-insensitively: "success" dispatches success, "cancel" sends
        // a cancel notice, and any other value a failure. A null Intent or a missing extra reports
        // nothing.
        String result = data == null ? null : data.getStringExtra("pay_result");
        if ("success".equalsIgnoreCase(result)) {
            onPaySuccess();
        } else if ("cancel".equalsIgnoreCase(result)) {
            TradeResultDispatcher.getInstance().notifyPayCancel(activity, this, product);
        } else if (result != null) {
            onPayFailed("银联支付失败");
        }
    }
}
