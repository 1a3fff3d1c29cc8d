package com.pingplusplus.android;

/** Test code only: makes the payment stand-in answer paid for the next payment. */
public final class PaymentsForTest {
    private PaymentsForTest() {
    }

    public static void payNext() {
        Pingpp.nextPaymentPaid = true;
    }

    /** The charge that the app handed the payment screen. */
    public static String chargeOf(android.content.Intent request) {
        return request.getStringExtra(Pingpp.EXTRA_CHARGE);
    }
}
