/*
 * Exposes a WebView's page loads as an RxJava 1 Observable of status strings. Subscribing installs
 * a CallbackWebViewClient: each page start emits a loading line, the first success emits a line
 * and completes, and an error ends the stream with an exception. Events are buffered if the
 * subscriber lags.
 */
package app.view.chat;

import android.webkit.WebView;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class WebViewObservables {

    /**
     * 监听WebView Load Url状态
     */
    public static Observable<String> observeLoad(WebView webView) {

        // Each subscription calls setWebViewClient, which replaces any client already on the
        // WebView, so only the latest subscriber gets callbacks.
        return Observable.fromEmitter(new Action1<Emitter<String>>() {
            @Override
            public void call(Emitter<String> emitter) {
                //使用包装的WebViewClient，监听webView回调
                webView.setWebViewClient(new CallbackWebViewClient(new CallbackWebViewClient.PageLoadListener() {
                    @Override
                    public void onSuccess(WebView view, String url) {
                        // Completing here ends the stream at the first load counted as successful,
                        // after which further page events are not delivered.
                        emitter.onNext("success url = " + url);
                        emitter.onCompleted();
                    }

                    @Override
                    public void onLoading(WebView view, String url) {
                        emitter.onNext("loading  url = " + url);
                    }

                    @Override
                    public void onError(WebView view, String url) {
                        // 直接完成整个流，向订阅者提交错误
                        emitter.onError(new Exception("WebView load url error! url = " + url));
                    }
                }));
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

}
