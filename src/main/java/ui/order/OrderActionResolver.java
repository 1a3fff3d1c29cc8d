package ui.order;

import com.melrato.app.bean.order.Order;

/**
 * Picks the row binder of an order by its product type; null for the types this list does not show.
 */
@Deprecated
public class OrderActionResolver {

    public static OrderAction resolve(Order order) {
        switch (order.getProductType()) {
            case OnlineClass:
            case LiveClass:
            case SubLiveClass:
            case MixLive:
                return new OrderItemBinder();
            default:
                return null;
        }
    }
}
