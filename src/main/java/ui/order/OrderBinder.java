/*
 * Contract for filling one order-list row's holder from an order, given the hosting activity and
 * the row position.
 */
package ui.order;

import com.melrato.app.activity.payment.order.OrderListAty;
import com.melrato.app.adapter.payment.OrderListAdapter;
import com.melrato.app.bean.order.Order;

@Deprecated
public interface OrderBinder {
    void bind(OrderListAty orderListAty, OrderListAdapter.OrderAdapterVH orderAdapterVH, Order order, int position);
}
