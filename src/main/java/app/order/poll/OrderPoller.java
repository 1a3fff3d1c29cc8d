/*
 * Checks an order's payment state by querying it repeatedly, with up to four requests from a fresh
 * instance, and reports through Callback2. If the first returned order is in state 2, polling ends
 * with onSuccess. A failure or any other state triggers the next request at once. After the last
 * attempt the caller gets onPending with the order or error with the cause.
 */
package app.order.poll;

import com.melrato.app.bean.order.Order2;
import com.melrato.app.bean.order.OrderListResponse2;

import app.api.OrderApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;

import java.util.List;

import rx.Subscriber;

/**
 * @Description: 支付轮训器
 */
public class OrderPoller {
    public final int maxRetries = 3;
    /**
     * Counts retries already made. It stops at maxRetries and is never reset, so later poll calls
     * on the same instance each make a single final request.
     */
    public int retryCount;

    public interface Callback2 {
        void onSuccess(Order2 order);
        void onPending(Order2 order);
        void error(Throwable err);
    }

    public void poll(final String orderNo, final Callback2 callback) {
        if (!(retryCount <= maxRetries)) return;

        ApiClient.getRetrofit().create(OrderApi.class)
                .queryOrder(orderNo, retryCount == maxRetries ? 1 : 0)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<OrderListResponse2>() {
            @Override
            public void onNext(OrderListResponse2 resp) {
                if (resp == null) {
                    handleResult(orderNo, callback, null, new Throwable("返回内容为空"));
                } else if (resp.getCode() != 1) {
                    handleResult(orderNo, callback, null, new Throwable(resp.getMsg()));
                } else {
                    List<Order2> orders = resp.orders;
                    if (orders != null && orders.size() != 0) {
                        Order2 order2 = resp.orders.get(0);
                        if (order2.getOrderState() == 2) {
                            callback.onSuccess(order2);
                        } else {
                            handleResult(orderNo, callback, order2, null);
                        }
                    } else {
                        handleResult(orderNo, callback, null, new Throwable(resp.getMsg()));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                handleResult(orderNo, callback, null, throwable);
            }

            @Override
            public void onCompleted() {
            }
        });

    }

    private void handleResult(String orderNo, Callback2 callback, Order2 order2, Throwable th) {
        // Each caller passes either an order or a throwable, so exactly one of onPending or error
        // fires at the end.
        if (retryCount >= maxRetries) {
            if (order2 != null) {
                callback.onPending(order2);
            }
            if (th != null) {
                callback.error(th);
            }
        } else {
            retryCount++;
            poll(orderNo, callback);
        }
    }

}
