package ui.order;

import android.view.View;

import com.melrato.app.activity.payment.order.OrderListAty;
import com.melrato.app.adapter.payment.OrderListAdapter;
import com.melrato.app.bean.order.Order;

/**
 * Binds one order row. Rows are recycled, so bind() first hides every action; the subclass then
 * shows the ones the order allows.
 */
@Deprecated
public abstract class OrderAction implements OrderBinder {

    @Override
    public void bind(OrderListAty aty, OrderListAdapter.OrderAdapterVH holder, Order order, int position) {
        hide(holder.payButton);
        hide(holder.classCardButton);
        hide(holder.refundButton);
        hide(holder.cancelButton);
        hide(holder.seeLiveButton);
        hide(holder.holdingSeatButton);
        hide(holder.deliveryInfoButton);
        hide(holder.groupShareButton);
    }

    protected void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void hide(View view) {
        view.setVisibility(View.GONE);
    }
}
