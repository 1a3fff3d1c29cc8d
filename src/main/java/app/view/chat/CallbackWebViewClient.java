/*
 * Turns WebView page callbacks into loading, error and success events for a PageLoadListener,
 * using three flags. onPageStarted clears the error and pending flags. A URL override that arrives
 * while a load is pending is marked as a redirect. onPageFinished reports success only when the
 * finished load was not redirected and no error came in.
 */
package app.view.chat;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 继承WebViewClient，监听WebView的视图渲染情况
 */
public class CallbackWebViewClient extends WebViewClient {

    public PageLoadListener callback;
    //用于发布加载成功的事件，loadPending 表示上次加载是否成功,redirected 表示上次加载是否被重定向
    public boolean loadPending = true;
    public boolean redirected = false;
    /**
     * Set by onReceivedError and cleared at every page start; while true, onPageFinished never
     * reports success.
     */
    public boolean hasError = false;

    public CallbackWebViewClient(PageLoadListener listener) {
        this.callback = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!redirected) {
            loadPending = true;
        }
        // 只有当前页面不是重定向页面 且 无错误的情况下，认为加载成功。
        if (loadPending && !redirected && !hasError) {
            this.callback.onSuccess(view, url);
        } else {
            // Clearing the redirect here lets the next finish succeed: start A, override to B
            // (redirected true), A finishes with no success and the flag resets, then B finishes
            // and reports success.
            redirected = false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.hasError = false;
        this.loadPending = false;
        this.callback.onLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.hasError = true;
        this.callback.onError(view, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The Lollipop overload turns the request's Uri into a string and delegates, so both
        // overloads apply one rule.
        String url = request.getUrl().toString();
        return shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            // loadPending is false between a page start and its finish, so an override arriving
            // then counts as a redirect.
            if (!loadPending) {
                redirected = true;
            }
            loadPending = false;
        } else {
            // 非http链接不交给WebView加载
            return true;
        }
        // Returning false lets the WebView load http and https URLs itself; any other scheme
        // returns true and is not loaded.
        return false;
    }

    public interface PageLoadListener {
        void onSuccess(WebView view, String url);

        void onLoading(WebView view, String url);

        void onError(WebView view, String url);
    }

}
