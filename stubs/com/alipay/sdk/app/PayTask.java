// Stand-in for Alipay's payment call (com.alipay.sdk.app.PayTask): no Alipay here, so it answers "cancelled by the user" (6001) unless a test has called setTestPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean testPaid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: true makes the following payments answer paid (9000). */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /** Returns Alipay's result text: resultStatus={code};memo={text};result={order}. */
    public String pay(String orderInfo, boolean showLoading) {
        if (orderInfo == null || orderInfo.length() == 0) {
            return "resultStatus={4000};memo={订单参数错误};result={}";
        }
        if (testPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
