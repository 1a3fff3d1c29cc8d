/*
 * Receives the data each time an OrderObservable calls notifyListeners.
 */
package app.order.store;

public interface OrderListener<T> {
    void onOrdersChanged(T data);
}
