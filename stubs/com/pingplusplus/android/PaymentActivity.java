// Stand-in for the Ping++ payment SDK (not served): only the members this app calls.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The payment screen that createPayment opens. No payment channel is reachable, so it answers at
 * once with RESULT_OK and a "pay_result" of "fail" ("success" only when test code asked for it),
 * with "error_msg" and "extra_msg", and closes.
 */
public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String charge = getIntent().getStringExtra(Pingpp.EXTRA_CHARGE);
        Intent result = new Intent();
        if (TextUtils.isEmpty(charge)) {
            result.putExtra("pay_result", "fail");
            result.putExtra("error_msg", "invalid_charge");
            result.putExtra("extra_msg", "no charge given");
        } else if (Pingpp.takeNextPaymentPaid()) {
            result.putExtra("pay_result", "success");
            result.putExtra("error_msg", "");
            result.putExtra("extra_msg", "");
        } else {
            result.putExtra("pay_result", "fail");
            result.putExtra("error_msg", "channel_unavailable");
            result.putExtra("extra_msg", "no payment channel is reachable");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
