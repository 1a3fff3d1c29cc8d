/*
 * Turns the payment option chosen in the pay dialog into a charge request on the order list
 * activity. On cancel, it closes the dialog and opens the cancel prompt for that row.
 */
package ui.order;

import android.view.View;

import com.melrato.app.widget.dialog.PayDialog;

public class PayOptionListener implements PayDialog.OnPayListener {
    public final PayClickListener clickListener;
    public final int decQuark;
    public final PayDialog dialog;

    public PayOptionListener(final PayClickListener clickListener, int decQuark, PayDialog dialog) {
        this.clickListener = clickListener;
        this.decQuark = decQuark;
        this.dialog = dialog;
    }

    @Override
    public void onPay(View v, int type) {
        String real_type = "";
        // Types 1 to 4 map to channel codes. Any other type leaves the code empty and still
        // requests a charge.
        switch (type) {
            case 1:
                real_type = "wx";
                break;
            case 2:
                real_type = "alipay";
                break;
            case 3:
                real_type = "alipay_qr";
                break;
            case 4:
                real_type = "wx_pub_qr";
                break;
            default:
                break;
        }
        // The whole-unit quark deduction is sent as a decimal string.
        clickListener.orderListAty.createCharge(real_type, clickListener.order.order_no, decQuark + "");
        dialog.dismiss();
    }

    @Override
    public void onCancel(View v) {
        dialog.dismiss();
        clickListener.orderListAty.showCancelDialog(clickListener.position);
    }
}
