// Stand-in for Stetho's OkHttp 3 interceptor (not served): only the members this app calls.
package com.facebook.stetho.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Would show each request in the Chrome developer tools; no developer tools attach here, so the
 * request passes through unchanged.
 */
public class StethoInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
