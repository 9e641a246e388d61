// Stand-in for HPay's payment result (com.arcsoft.hpay100.HPaySdkResult): status 1 paid, 2 failed, 3 cancelled.
package com.arcsoft.hpay100;

public class HPaySdkResult {
    private final int payStatus;
    private final String failedMsg;
    private final boolean query;

    public HPaySdkResult(int payStatus, String failedMsg, boolean query) {
        this.payStatus = payStatus;
        this.failedMsg = failedMsg;
        this.query = query;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    /** True would ask the app to check the payment with its server; this stand-in never asks. */
    public boolean getQuery() {
        return query;
    }
}
