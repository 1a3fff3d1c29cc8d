package app.network.adapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.schedulers.Schedulers;

/**
 * RxJava call adapter whose calls subscribe on the io scheduler. It answers the same return types
 * as RxJavaCallAdapterFactory (Observable, Single, Completable) and declines the others.
 */
public class RxCallAdapterFactory extends CallAdapter.Factory {

    private final RxJavaCallAdapterFactory delegate = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());

    public static RxCallAdapterFactory create() {
        return new RxCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        return delegate.get(returnType, annotations, retrofit);
    }
}
