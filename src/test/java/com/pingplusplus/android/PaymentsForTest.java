package com.pingplusplus.android;

/** Test code only: makes the payment stand-in answer paid for the next payment. */
public final class PaymentsForTest {
    private PaymentsForTest() {
    }

    public static void payNext() {
        Pingpp.setNextPaymentPaidForTest();
    }
}
