// Stand-in for HPay's result callback (com.arcsoft.hpay100.HPaySdkCallback).
package com.arcsoft.hpay100;

public interface HPaySdkCallback {
    void payResult(HPaySdkResult result);
}
