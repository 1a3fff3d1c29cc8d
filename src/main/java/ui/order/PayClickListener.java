/*
 * Opens the payment dialog for one order, showing the amount still due after the quark deduction
 * and the product type. It then attaches a PayOptionListener that carries this listener, the
 * deducted quarks and the dialog.
 */
package ui.order;

import android.os.Bundle;
import android.view.View;

import com.melrato.app.activity.payment.order.OrderListAty;
import com.melrato.app.bean.order.Order;
import com.melrato.app.widget.dialog.PayDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.PriceFormatter;

public class PayClickListener implements View.OnClickListener {
    public final OrderItemBinder binder;
    public final Order order;
    public final OrderListAty orderListAty;
    public final int position;

    public PayClickListener(OrderItemBinder binder, Order order, OrderListAty aty, int position){
        this.binder = binder;
        this.order = order;
        this.orderListAty = aty;
        this.position = position;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(final View v) {
        PayDialog dialog = new PayDialog();
        Bundle bundle = new Bundle();
        float price = order.getPrice();
        // quarks are deducted in whole units
        int decQuark = (int) order.getDec_quark();
        // The cast truncates toward zero, so a price of 99.5 with dec_quark 20.7 deducts 20 and
        // leaves 79.5 to pay.
        float needToPay = price - decQuark;

        // When the deduction exceeds the price, the negative remainder is shown as 0.
        dialog.putInfoArgument(bundle, "\u8fd8\u9700\u652f\u4ed8\uFFE5" + PriceFormatter.format(needToPay > 0 ? needToPay : 0));
        dialog.putProductTypeArgument(bundle, order.getProductType());
        dialog.showDialog(orderListAty.getSupportFragmentManager());
        // The same whole-unit decQuark is passed on, so the charge request matches the amount
        // shown.
        dialog.setListener(new PayOptionListener(this, decQuark, dialog));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
