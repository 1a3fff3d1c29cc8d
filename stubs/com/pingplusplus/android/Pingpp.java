// Stand-in for the Ping++ payment SDK (not served): only the members this app calls.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry of Ping++ payment. createPayment opens PaymentActivity for a result with
 * REQUEST_CODE_PAYMENT; no payment channel is reachable here, so the payment always comes back
 * unpaid ("fail"). Only test code may make the next payment come back paid, through the
 * package-private nextPaymentPaid.
 */
public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 241;

    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    static boolean nextPaymentPaid;

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /** Whether this payment comes back paid; the test setting holds for one payment only. */
    static synchronized boolean takeNextPaymentPaid() {
        boolean paid = nextPaymentPaid;
        nextPaymentPaid = false;
        return paid;
    }
}
