/*
 * WebView that configures itself for app pages when it is constructed and copies the app's stored
 * HTTP cookies into the WebView cookie store before each web load. Every constructor runs the same
 * settings, then installs a view client and a chrome client. The view client lets only http and
 * https navigations load inside the view. The chrome client forwards page progress and title to an
 * optional LoadCallback, which is read on each event, so setting it after construction still takes
 * effect.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.melrato.app.activity.App;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class ZXWebView extends WebView {

    /**
     * Null until setLoadCallBack is called, and the chrome client checks it before each use.
     */
    public LoadCallback loadCallback;

    public ZXWebView(Context context) {
        super(context);
        initSettings(context);
    }

    public ZXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings(context);
    }

    public ZXWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings(context);
    }


    private void initSettings(Context context) {
        WebSettings settings = this.getSettings();

        // Password saving is only turned off on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            settings.setSavePassword(false);

        // 设置是否启用javascript
        settings.setJavaScriptEnabled(true);


        // 标识当前是ANDROID WEBVIEW
        settings.setUserAgentString(settings.getUserAgentString() + " zhixin-android/3.21.0-537");
        getSettings().setSupportZoom(true);
        // 设置是否能够缩放
        getSettings().setBuiltInZoomControls(true);
        // 设置是否使用屏幕控制缩放
        getSettings().setDisplayZoomControls(false);
        // 让WebView能够支持HTML中的viewport标签
        getSettings().setUseWideViewPort(true);
        // 让WebView根据传入的一个比例自动地缩放网页内容，以达到适合屏幕的目的
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 和setUseWideViewPort(true)一起解决自适应屏幕
        getSettings().setLoadWithOverviewMode(true);

        // Enables the app cache, DOM storage and web databases so pages can keep data on the
        // device.
        getSettings().setAppCacheEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);
        // Lets secure pages load some insecure subresources, on API 21 and above only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Both clients are inner classes, so they read this view's loadCallback directly.
        setWebViewClient(new ViewClient());
        setWebChromeClient(new ChromeClient());
    }


    @Override
    public void loadUrl(String url) {
        if (url.startsWith("file://")) {  //local file url
            getSettings().setAllowFileAccess(true);
            getSettings().setJavaScriptEnabled(false);
        } else {
            getSettings().setAllowFileAccess(false);
            getSettings().setJavaScriptEnabled(true);
        }

        // Loads the cookies the OkHttp cookie jar has saved for this URL and writes each one into
        // the WebView CookieManager before the page request starts.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            //synchronize cookies
            PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance()));
            List<Cookie> cookies = cookieJar.loadForRequest(HttpUrl.parse(url));
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (Cookie cookie : cookies) {
                // Name, value, path, domain and the Secure and HttpOnly flags are passed on. Each
                // cookie is stored under its own domain.
                String cookieString = cookie.name() + "=" + cookie.value() + "; path=" + cookie.path() + "; domain=" + cookie.domain()
                        + (cookie.secure() ? "; secure" : "") + (cookie.httpOnly() ? "; HttpOnly" : "");
                // Secure cookies are registered under an https origin for their domain, and all
                // others under http.
                cookieManager.setCookie((cookie.secure() ? "https://" : "http://") + cookie.domain(), cookieString);
            }

            // Cookies are flushed to storage before loading: flush on API 21 and above, the older
            // sync manager below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.createInstance(getContext()).sync();
            }
        }

        super.loadUrl(url);
    }

    public void setLoadCallBack(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Deprecated
    public void setOnScrollChangeListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }


    /**
     * Decides which navigations stay inside the view.
     */
    public class ViewClient extends WebViewClient {

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        /**
         * Returns false, so the WebView loads the page itself, only when the URL starts with http:
         * or https: in lowercase. Any other scheme, and an uppercase HTTP:, returns true and is
         * not loaded.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            //3rd party then...
            return true;
        }
    }

    /**
     * Forwards page progress and title to the registered callback when one is set.
     */
    public class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            if (loadCallback != null)
                loadCallback.onProgress(progress);
            super.onProgressChanged(webView, progress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (loadCallback != null)
                loadCallback.onTitle(title);
        }
    }

    /**
     * Progress values come straight from onProgressChanged, which reports 0 to 100.
     */
    public interface LoadCallback {
        void onProgress(int p);

        void onTitle(String title);
    }

    public ScrollListener scrollListener;

    public interface ScrollListener {
        public void onScrollChange(int x, int y);
    }

}
