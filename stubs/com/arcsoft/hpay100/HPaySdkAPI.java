// Stand-in for HPay's phone-bill payment (com.arcsoft.hpay100.HPaySdkAPI): no carrier billing here, so it answers failed (status 2, not paid) unless a test has called setTestPaid(true).
package com.arcsoft.hpay100;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HPaySdkAPI {
    private static volatile boolean testPaid;
    private static boolean initialised;
    private static boolean logDebug;

    private HPaySdkAPI() {
    }

    /** For tests only: true makes the following payments answer paid (status 1). */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public static void initHPaySdk(Context context, String roleId, String channelParam, String source,
                                   String orientation, String serverId, String ext) {
        initialised = context != null;
    }

    public static void setLogDebug(boolean debug) {
        logDebug = debug;
    }

    /** Answers on the main thread; the price is in fen. */
    public static void startHPaySdk(Activity activity, int payType, String notifyUrl, String title, int priceFen,
                                    String subject, final HPaySdkCallback callback) {
        final HPaySdkResult result;
        if (!initialised) {
            result = new HPaySdkResult(2, "HPay is not initialised", false);
        } else if (priceFen <= 0) {
            result = new HPaySdkResult(2, "invalid price " + priceFen, false);
        } else if (testPaid) {
            result = new HPaySdkResult(1, null, false);
        } else {
            result = new HPaySdkResult(2, "话费支付未完成", false);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.payResult(result);
            }
        });
    }
}
