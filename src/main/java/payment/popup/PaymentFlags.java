package payment.popup;

/**
 * Process-wide mutable flags. Both stay false until other code sets them.
 */
public class PaymentFlags {
    public static boolean wxInstalled = false;
    public static boolean alipayInstalled = false;

}
