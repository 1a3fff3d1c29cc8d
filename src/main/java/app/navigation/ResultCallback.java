/*
 * Generic async result: one method for the value and one for the failure cause.
 */
package app.navigation;

/**
 * 异步结果回调
 */
public interface ResultCallback<T> {

    void onSuccess(T data);

    void onFailure(Throwable t);
}
