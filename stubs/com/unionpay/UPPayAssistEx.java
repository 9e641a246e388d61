// Stand-in for UnionPay's payment call (com.unionpay.UPPayAssistEx): no UnionPay here, so a payment throws (not paid) unless a test has called setTestPaid(true).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    public static final int REQUEST_CODE_PAY = 10;
    private static volatile boolean testPaid;

    private UPPayAssistEx() {
    }

    /** For tests only: true makes the following payments start the pay activity, which answers pay_result "success". */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public static boolean isTestPaid() {
        return testPaid;
    }

    /** Starts the pay activity for a result with pay_result "success", "fail" or "cancel"; unpaid here it throws. */
    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
        if (tn == null || tn.length() == 0) {
            throw new IllegalArgumentException("UnionPay: no transaction number");
        }
        if (!testPaid) {
            throw new IllegalStateException("UnionPay: payment not made, no UnionPay service on this device");
        }
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE_PAY);
        return 0;
    }
}
