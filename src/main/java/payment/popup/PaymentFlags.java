/*
 * Process-wide mutable cart switches; both stay off until some code sets them.
 */
package payment.popup;

public class PaymentFlags {
    public static boolean cartEnabled = false;
    public static boolean unionCartEnabled = false;

}
