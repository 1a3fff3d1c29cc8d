/*
 * OkHttp interceptor that passes each request on unchanged and logs whether the response came over
 * HTTP/2. It also splits Set-Cookie headers into name/value pairs and saves any "subject" value
 * through SubjectRepository. The static setCookie helper works separately: it writes a cookie into
 * the WebView CookieManager and reports whether the URL then has any cookie.
 */
package com.melrato.app.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.melrato.app.activity.App;

import app.subject.SubjectRepository;
import app.util.Logger2;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Response;

public class ReceivedCookieInterceptor implements Interceptor {

    public Context context;

    public ReceivedCookieInterceptor(Context context) {
        this.context = context;
    }

    /**
     * 设置cookie
     *
     * @param url   如 http://m.site.example
     * @param value "key1=value1"
     * @return 设置后该 url 是否有 cookie
     */
    public static boolean setCookie(String url, String value) {
        // Before Lollipop, CookieSyncManager has to be created before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(App.getInstance());
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, value);
        // The read-back covers all cookies for the URL, so true means some cookie exists, not
        // necessarily the one just set.
        String cookie = cookieManager.getCookie(url);
        return !TextUtils.isEmpty(cookie);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Any protocol other than HTTP_2 is logged as h1.
        if (response.protocol() == Protocol.HTTP_2) {
            Log.d("zhixin", chain.request().url().toString() + " http协议h2");
        } else {
            Log.d("zhixin", chain.request().url().toString() + " http协议h1");
        }
        // 遍历所有的响应头
        URL url = response.request().url().url();
        if (!response.headers("Set-Cookie").isEmpty()) {
            Map<String, String> cookieMap = new HashMap<String, String>();
            for (String header : response.headers("Set-Cookie")) {
                // Every trimmed name=value piece goes into one map, including attributes such as
                // Path. The split limit of 2 keeps '=' inside values, so "subject=a=b" gives key
                // subject and value "a=b". Pieces without '=' are dropped, and a repeated name in
                // a later header overwrites the earlier value.
                String[] arr = header.split(";");
                if (arr != null) {
                    for (String item : arr) {
                        String[] pair = item.trim().split("=", 2);
                        if (pair != null && pair.length == 2) {
                            cookieMap.put(pair[0], pair[1]);
                        }
                    }
                }
            }
            // 同步返回的 cookie
            if (cookieMap.get("subject") != null) {
                // Only the subject cookie is synced, and the response is returned unchanged either
                // way.
                SubjectRepository.saveCurrentSubject(cookieMap.get("subject"));
            }
            Logger2.debug("Set-Cookie", url.toString());
        }

        return response;
    }
}
