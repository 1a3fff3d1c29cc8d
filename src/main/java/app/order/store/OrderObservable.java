/*
 * Contract to register, remove and broadcast to listeners; PaidOrderStore implements it with
 * OrderBundle.
 */
package app.order.store;

public interface OrderObservable<T> {
    void removeListener(OrderListener<T> listener);
    void notifyListeners(T data);
    void addListener(OrderListener<T> listener);
}
