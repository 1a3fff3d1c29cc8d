/*
 * Carries the orders returned by a query together with the order id they were queried for.
 * PaidOrderStore builds one and hands it to its listeners.
 */
package app.order.store;

import com.melrato.app.bean.order.Order;

import java.util.List;

public class OrderBundle {
    public List<Order> orders;
    public String orderId;

    public List<Order> getOrders() {
        return orders;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
