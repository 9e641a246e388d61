/*
 * Payment backed by the HPay SDK. The constructor prices the product with PayApi.METHOD_HPAY and
 * initialises the SDK with role, channel, server and orientation values. pay starts the SDK with a
 * PayCallback, which turns the returned status into onPaySuccess or onPayFailed. Both outcomes are
 * reported through TradeResultDispatcher with the product id, the trade channel and, when present,
 * the signature from payInfo. isAvailable, isRecommand and getFeeStr all read the amount computed
 * in the constructor.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import com.arcsoft.hpay100.HPaySdkAPI;
import com.arcsoft.hpay100.HPaySdkCallback;
import com.arcsoft.hpay100.HPaySdkResult;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

/**
 * 优易付支付*
 */
class HPayPayment extends Payment {

    Product product = null;
    PayInfo payInfo = null;
    Context context = null;
    Handler handler = null;
    PayerInfo payer = null;

    /**
     * 优易付支付
     *
     * @param product 商品信息
     * @param payer   支付信息
     */
    public HPayPayment(Product product, PayerInfo payer, Context context) {
        this.product = product;
        payInfo = new PayInfo();
        payInfo.amount = product.getFee(PayApi.METHOD_HPAY);
        this.payer = payer;
        this.context = context;
        handler = new Handler(this.context.getMainLooper());

        // 初始化优易付支付
        String orientation;
        // Landscape sends "0" to the SDK; portrait and any other orientation send "1".
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
        {  //横屏
        	orientation = "0";
        }
        else
        {  //竖屏
        	orientation = "1";
        }
        HPaySdkAPI.initHPaySdk(context,product.roleId, product.channelParam, "momo", orientation,product.serverId,product.ext1);
    }

    /**
     * 支付成功
     */
    @Override
    public void onPaySuccess() {
        Intent data = new Intent();
        data.putExtra("product_id", product.productId);
        data.putExtra("trade_channel", 9);
        // The signature extra is left out when payInfo.signature is empty.
        if (!StringUtils.isEmpty(payInfo.signature)) {
            data.putExtra("trade_extendnumber", payInfo.signature);
        }
        TradeResultDispatcher.getInstance().notifyPaySuccess(context, new PaySuccessInfo(2, data, product.payMode == 2, payInfo.notifyUrl));
    }

    /**
     * 支付结果*
     */
    public void handleError(int errorCode, String error_msg) {
        MoMoLog.i("优易付支付失败");
        start();
        Intent data = new Intent();
        data.putExtra("trade_error_msg", error_msg);
        data.putExtra("product_id", product.productId);
        data.putExtra("trade_channel", 9);
        if (!StringUtils.isEmpty(payInfo.signature)) {
            data.putExtra("trade_extendnumber", payInfo.signature);
        }
        TradeResultDispatcher.getInstance().notifyPayFailed(errorCode, data, context);
    }

    /**
     * 支付失败*
     */
    @Override
    public void onPayFailed(String error_msg) {
        // onPayFailed always reports code 3; callback failures and exceptions caught in pay both
        // arrive here.
        handleError(3, error_msg);
    }

    @Override
    public boolean isNeedAsync() {
        return needAsync;
    }

    @Override
    public void getSign() throws Exception {
        // Hands product and payInfo to PayApi. This class itself assigns only payInfo.amount,
        // while pay reads notifyUrl and productTitle from the same object.
        PayApi.getInstance().requestYoyiPayApiSign(product, payInfo);
    }

    @Override
    public void pay() {
        try {
            MoMoLog.i("支付开始");
            HPaySdkAPI.setLogDebug(true);
            // A null context fails at once. Otherwise the context must be an Activity; a failed
            // cast is caught below and reported as a failure. The price is sent in fen, the amount
            // in yuan times 100 and rounded, e.g. 0.5 becomes 50.
            if (context == null) {
                onPayFailed("上下文为空");
                return;
            }
            // 启动SDK，价格单位为分
            HPaySdkAPI.startHPaySdk((Activity) context, 0, payInfo.notifyUrl, payInfo.productTitle, (int) Math.round(payInfo.amount * 100), product.subject, new PayCallback());
        } catch (Exception e) {
            e.printStackTrace();
            MoMoLog.i("支付失败");
            onPayFailed(e.getMessage());
        }
    }

    @Override
    public boolean isAvailable() {
        MoMoLog.d("优易付SDK金额 = " + payInfo.amount);
        // Any amount other than -1 counts as available; the amount is fixed in the constructor.
        return payInfo.amount != -1;
    }

    class PayInfo extends OrderInfo {
        String productTitle;
        String productDesc;
        int payStatus = 0; //支付状态
    }

    private class PayCallback implements HPaySdkCallback {
        /**
         * 支付结果
         */
        @Override
        public void payResult(HPaySdkResult sdkResult) {
            // Status 1 is success and status 3 is a failure. Status 2 is a failure unless
            // getQuery() is true, in which case it is reported as success. Any other status is
            // ignored.
            switch (sdkResult.getPayStatus()) {
                case 1:
                    // payStatus=1为支付成功
                    onPaySuccess();
                    break;
                case 2:
                    // payStatus=2为支付失败
                    String msg = sdkResult.getFailedMsg();
                    boolean isQueryToServer = sdkResult.getQuery();
                    if (isQueryToServer == true) {
                        onPaySuccess();
                    } else {
                        MoMoLog.i("支付失败");
                        onPayFailed(msg);
                    }
                    break;
                case 3:
                    MoMoLog.i("支付失败");
                    onPayFailed("errorCode:3,支付失败");
                    break;
            }
        }
    }

    @Override
    public boolean isRecommand() {
        // Recommended only when the payer's recommendation string is exactly "yoyipay" and
        // isAvailable holds.
        return !StringUtils.isEmpty(payer.getRecommand()) && payer.getRecommand().equals("yoyipay") && isAvailable();
    }

    @Override
    public String getFeeStr() {
        // The amount is joined with the yuan sign as it stands, with no formatting.
        return payInfo.amount + "元";
    }

    @Override
    public String getDisplayStr() {
        return "话费支付";
    }

}
