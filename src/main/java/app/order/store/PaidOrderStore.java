/*
 * Shared singleton that checks whether an order has been paid and broadcasts the orders it finds
 * to registered listeners. All three query methods call queryOrderLegacy, tied to the calling
 * activity's lifecycle. waitForPayment sends flag 0 and retries while the order is not yet paid;
 * if retrying ends on RetryException, it falls back to a single flag-1 query through
 * loadPaidOrders. loadOrders is a single flag-0 query that does not check the order state. On
 * success, each path builds an OrderBundle, notifies listeners, then calls callback.onPaid.
 * Results that are not paid or are empty go to onNotPaid, and failures go to error.
 */
package app.order.store;

import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.payment.RetryException;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.order.Order;
import com.melrato.app.bean.order.OrderListResponse;

import app.api.OrderApi;
import app.net.error.ErrorHandler;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import payment.popup.RetryWithDelay;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 单例管理类用于等待订单付款，搜寻已经付款的订单，并发送通知
 */
public class PaidOrderStore implements OrderObservable<OrderBundle> {

    /**
     * A plain ArrayList that add, remove and notify all share. Adding the same listener twice
     * means it is notified twice, and remove takes out one entry. A listener must not add or
     * remove listeners inside onOrdersChanged, or the for-each loop in notifyListeners throws
     * ConcurrentModificationException.
     */
    public List<OrderListener> listeners = new ArrayList<>();

    public static final PaidOrderStore INSTANCE = new PaidOrderStore();

    public static PaidOrderStore getInstance() {
        return INSTANCE;
    }

    /**
     * 获取已经付款的订单，有一定可能轮询
     */
    public void waitForPayment(final BaseActivity activity, final String orderId, final OrderCallback callback) {
        // retryWhen passes each error to this object. Every resubscription repeats the whole query
        // together with the paid check in flatMap.
        RetryWithDelay retryWithDelay = new RetryWithDelay(2, 1000);
        ApiClient.getRetrofit().create(OrderApi.class).queryOrderLegacy(orderId, 0)
                .flatMap(new Func1<OrderListResponse, Observable<Order>>() {
                    @Override
                    public Observable<Order> call(final OrderListResponse orderListResponse) {
                        return Observable.create(new Observable.OnSubscribe<Order>() {
                            @Override
                            public void call(Subscriber<? super Order> subscriber) {
                                ErrorHandler errorHandler = new ErrorHandler();
                                errorHandler.handleResult(orderListResponse);
                                // Only the first order in the list decides the result. A result
                                // code other than 1, an empty list and an unpaid order all raise
                                // RetryException, so all three count as not paid yet and can be
                                // retried.
                                if (orderListResponse.getResult() == 1 && orderListResponse.orders != null && orderListResponse.orders.size() > 0) {
                                    Order order = orderListResponse.orders.get(0);
                                    if (order.getOrderState() == Order.State.Payed) {
                                        subscriber.onNext(order);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new RetryException("The order is not payed yet, will retry."));
                                    }
                                } else {
                                    subscriber.onError(new RetryException("The order is not payed yet, will retry."));
                                }
                            }
                        });
                    }
                })
                .retryWhen(retryWithDelay)
                .compose(activity.<Order>bindToLifecycle())
                .compose(RxSchedulers.<Order>applySchedulers())
                .subscribe(new Subscriber<Order>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A RetryException that reaches this point leads to one more query with
                        // flag 1 through fetchPaidOrders, whose callback then reports the outcome.
                        // Any other error goes to ErrorHandler and to callback.error.
                        if (e instanceof RetryException) {
                            fetchPaidOrders(PaidOrderStore.this, activity, orderId, callback);
                        } else {
                            ErrorHandler errorHandler = new ErrorHandler();
                            errorHandler.handleError(e);

                            callback.error(e);
                        }
                    }

                    @Override
                    public void onNext(Order order) {
                        // Wraps the single paid order in a one-item bundle. Listeners are notified
                        // before callback.onPaid runs.
                        OrderBundle bundle = new OrderBundle();

                        List<Order> list = new ArrayList<>();
                        list.add(order);

                        bundle.setOrders(list);
                        bundle.setOrderId(orderId);
                        notifyListeners(bundle);
                        callback.onPaid(orderId);
                    }
                });
    }

    /**
     * Single attempt with flag 0. Any non-empty order list with result 1 is broadcast and reported
     * as paid without checking the order state. An empty list or a result other than 1 gives
     * onNotPaid.
     */
    public void loadOrders(final BaseActivity activity, final String orderId, final OrderCallback orderCallback) {
        ApiClient.getRetrofit().create(OrderApi.class).queryOrderLegacy(orderId, 0)
                .compose(activity.<OrderListResponse>bindToLifecycle())
                .compose(RxSchedulers.<OrderListResponse>applySchedulers())
                .subscribe(new ZXSubscriber<OrderListResponse>(activity) {
                    @Override
                    public void onNext(OrderListResponse orderListResponse) {
                        super.onNext(orderListResponse);
                        if (orderListResponse.getResult() == 1) {
                            if (orderListResponse.orders != null && orderListResponse.orders.size() > 0) {
                                OrderBundle bundle = new OrderBundle();

                                bundle.setOrders(orderListResponse.orders);
                                bundle.setOrderId(orderId);
                                notifyListeners(bundle);
                                orderCallback.onPaid(orderId);
                            } else {
                                orderCallback.onNotPaid(orderId);
                            }

                        } else {
                            orderCallback.onNotPaid(orderId);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        orderCallback.error(e);
                    }
                });
    }

    /**
     * 获取已经付款的订单，仅一次
     */
    private void loadPaidOrders(final BaseActivity activity, final String orderId, final OrderCallback orderCallback) {
        // Uses flag 1, unlike the two flag-0 queries above, and does not retry.
        ApiClient.getRetrofit().create(OrderApi.class).queryOrderLegacy(orderId, 1)
                .compose(activity.<OrderListResponse>bindToLifecycle())
                .compose(RxSchedulers.<OrderListResponse>applySchedulers())
                .subscribe(new ZXSubscriber<OrderListResponse>(activity) {
                    @Override
                    public void onNext(OrderListResponse orderListResponse) {
                        super.onNext(orderListResponse);
                        if (orderListResponse.getResult() == 1) {
                            if (orderListResponse.orders != null && orderListResponse.orders.size() > 0) {
                                // Only the first order's state decides, but the full list is
                                // broadcast when that order is Payed.
                                if (orderListResponse.orders.get(0).getOrderState() == Order.State.Payed) {
                                    OrderBundle bundle = new OrderBundle();

                                    bundle.setOrders(orderListResponse.orders);
                                    bundle.setOrderId(orderId);
                                    notifyListeners(bundle);
                                    orderCallback.onPaid(orderId);
                                } else {
                                    orderCallback.onNotPaid(orderId);
                                }
                            } else {
                                orderCallback.onNotPaid(orderId);
                            }
                        } else {
                            orderCallback.onNotPaid(orderId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        orderCallback.error(e);
                    }
                });
    }

    @Override
    public void removeListener(OrderListener<OrderBundle> fragment) {
        listeners.remove(fragment);
    }

    @Override
    public void notifyListeners(OrderBundle order) {
        // Iterates the raw-typed list, so each listener is called in the order it was added.
        for (OrderListener listener: listeners) {
            listener.onOrdersChanged(order);
        }
    }

    @Override
    public void addListener(OrderListener<OrderBundle> fragment) {
        listeners.add(fragment);
    }

    /**
     * Static helper that the waitForPayment subscriber uses to reach the private loadPaidOrders on
     * the given instance.
     */
    public static void fetchPaidOrders(PaidOrderStore instance, BaseActivity activity, String orderId, OrderCallback callback) {
        instance.loadPaidOrders(activity, orderId, callback);
    }

    /**
     * Each query method reports through these calls: onPaid after listeners have been notified,
     * onNotPaid when no paid order was found, and error for failures other than a RetryException
     * that was then handed to the fallback query.
     */
    public interface OrderCallback {
        void onNotPaid(String orderId);
        void onPaid(String orderId);
        void error(Throwable throwable);
    }
}
