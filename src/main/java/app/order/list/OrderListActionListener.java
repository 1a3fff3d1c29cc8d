/*
 * Callback for an order list, fired when the selection count changes and when an item action runs.
 */
package app.order.list;

import com.melrato.app.activity.payment.order.order_list.OrderListAdapter;

public interface OrderListActionListener {
    void onSelectionChanged(int selected, int filterSize);
    void onItemAction(String orderNo, OrderListAdapter orderAdapter, int position);
}
