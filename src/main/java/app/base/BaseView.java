/*
 * The view contract: showData hands the view its presenter, and the two transformers tie Rx
 * streams to the view's lifecycle.
 */
package app.base;

import androidx.annotation.NonNull;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;

public interface BaseView<T> {

    void showData(T obj);

    <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event);

    <T> Observable.Transformer<T, T> bindLifecycle();
}
