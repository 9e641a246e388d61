// Stand-in for UnionPay's payment screen (com.unionpay.uppay.PayActivity): finishes at once with pay_result "success" when a test set UPPayAssistEx.setTestPaid(true), else "cancel".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", UPPayAssistEx.isTestPaid() ? "success" : "cancel");
        setResult(RESULT_OK, data);
        finish();
    }
}
