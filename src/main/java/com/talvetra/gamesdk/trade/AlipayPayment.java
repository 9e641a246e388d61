/*
 * Pays for a product through the Alipay SDK and reports the outcome to TradeResultDispatcher. The
 * constructor prices the order and builds a main-looper Handler. pay runs PayTask on a new thread
 * and posts the raw result string back to that Handler, which parses resultStatus and routes to
 * onPaySuccess or onPayFailed. paymentInfo is shared by getSign, pay and both callbacks, so
 * anything that fills its subject or signature must happen before pay.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

/**
 * 直接调用支付宝
 */
class AlipayPayment extends Payment{
    Product product = null;
    OrderInfo paymentInfo = null;
    Activity activity = null;
    Handler handler = null;
    PayerInfo payer = null;

    public AlipayPayment(Product product, PayerInfo payer, Activity activity) {
        this.product = product;
        paymentInfo = new OrderInfo();
        // getFee returning -1 marks this channel as unavailable, which is exactly what isAvailable
        // tests.
        paymentInfo.amount = product.getFee(1);

        this.payer = payer;
        this.activity = activity;

        // Bound to the activity's main looper so result parsing and dispatcher calls run on the UI
        // thread, although the payment itself runs on a worker thread.
        handler = new Handler(activity.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        String result = (String) msg.obj;

                        try {
                            String tradeStatus = "resultStatus={";

                            // Takes the text between "resultStatus={" and "};memo=": for
                            // "resultStatus={9000};memo={}" the start is 0 + 14 = 14 and the end
                            // is 18, giving "9000". A missing marker or a null result makes
                            // substring or indexOf throw, and the catch reports it as a failure.
                            int imemoStart = result.indexOf("resultStatus=");
                            imemoStart += tradeStatus.length();

                            int imemoEnd = result.indexOf("};memo=");
                            tradeStatus = result.substring(imemoStart, imemoEnd);

                            // resultStatus 为“9000”或“8000”时视为支付成功
                            if ("9000".equals(tradeStatus) || "8000".equals(tradeStatus)) {
                                onPaySuccess();
                            } else {
                                onPayFailed("支付宝返回支付失败 tradeStatus = " + tradeStatus);
                            }
                        } catch (Exception e) {
                            onPayFailed(e.getMessage());
                        }
                        break;
                }
            };
        };
    }

    @Override
    public void getSign() throws Exception {
        PayApi.getInstance().requestAlipaySign(product, paymentInfo);
    }

    /**
     * 在子线程调用支付宝支付
     */
    @Override
    public void pay() {
        MoMoLog.i("支付宝支付===========");
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // paymentInfo.subject is the order string handed to Alipay; the returned string is
                // what the handler parses.
                String result = alipay.pay(paymentInfo.subject, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public boolean isAvailable() {
        MoMoLog.d("支付宝金额=" + paymentInfo.amount);
        return !(paymentInfo.amount == -1);
    }

    @Override
    public boolean isRecommand() {
        // True only when the payer's recommendation is exactly "alipay" and the amount is not -1.
        return !StringUtils.isEmpty(payer.getRecommand()) && payer.getRecommand().equals("alipay") && isAvailable();
    }

    @Override
    public String getFeeStr() {
        return paymentInfo.amount + "元";
    }

    @Override
    public String getDisplayStr() {
        return "支付宝快捷";
    }

    /**
     * Success carries channel 0, adds the signature as trade_extendnumber only when it is
     * non-empty, and passes true to PaySuccessInfo only when product.payMode is 2.
     */
    @Override
    public void onPaySuccess() {
        Intent data = new Intent();
        data.putExtra("product_id", product.productId);
        data.putExtra("trade_channel", 0);
        if (!StringUtils.isEmpty(paymentInfo.signature)) {
            data.putExtra("trade_extendnumber", paymentInfo.signature);
        }
        TradeResultDispatcher.getInstance().notifyPaySuccess(activity, new PaySuccessInfo(2, data, product.payMode == 2 ? true : false, paymentInfo.notifyUrl));
    }

    /**
     * Failures that go through onPayFailed, parse errors included, use error code 3.
     */
    @Override
    public void onPayFailed(String error_msg) {
        reportFailure(3, error_msg);
    }

    /**
     * Runs the inherited start() first, then sends the message under the key trade_error_msg.
     */
    public void reportFailure(int errorCode, String error_msg) {
        start();
        Intent data = new Intent();
        data.putExtra("trade_error_msg", error_msg);
        TradeResultDispatcher.getInstance().notifyPayFailed(errorCode, data, activity);
    }
}
