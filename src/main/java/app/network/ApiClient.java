/*
 * Builds and caches the app's HTTP stack. It holds one shared OkHttpClient with persistent
 * cookies, extra headers, a form-token rewrite and debug logging. On top of that client it lazily
 * creates two Retrofit instances: one on the API base URL and one on ServerConfig.getAlphaLapiUrl.
 * Every Retrofit tries the RxJava call adapters, and tries the plain-text String converter before
 * the JSON converter built from createGson. Base URLs are read only when a cached Retrofit is
 * first built, so a changed URL applies only after resetRetrofit clears the cached instances; the
 * remaining methods are aliases over these builders.
 */
package app.network;

import com.melrato.app.activity.App;
import com.melrato.app.network.ReceivedCookieInterceptor;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.network.adapter.RxCallAdapterFactory;
import app.network.converter.JsonConverterFactory;

import app.network.converter.gson.DoubleTypeAdapter;
import app.network.converter.gson.IntegerTypeAdapter;
import app.network.converter.gson.LenientTypeAdapterFactory;
import app.network.converter.gson.LongTypeAdapter;
import app.util.SpUtil;

import retrofit2.Retrofit;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;


import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class ApiClient {

    public static final String API_VERSION_1 = "v1";
    public static final String API_VERSION_2 = "v2";
    public static final String API_VERSION_3 = "v3";

    public static final String STATIC_URL = "https://static.prod.example/";
    public static final String CDN_JSON_URL = "https://cdn.prod-cn.example/cdn/json/";

    public static final String API_URL = "https://api.prod.example/";
    public static final String PASSPORT_URL = "https://passport.prod.example/";
    public static final String LAPI_URL = "https://lapi.prod.example/";
    public static final String IMAPI_URL = "https://imapi.prod.example/";
    public static final String LAPI_URL_BACKUP = "https://lapi.prod.example/";
    public static final String ALPHA_PASSPORT_URL = "https://alpha-passport.test.example/";

    public static final String WWW_TEST_URL = "https://www.test.example/";
    public static final String ALPHA_LAPI_URL = "https://alpha-lapi.test.example/";
    public static final String ALPHA_LIVEAPI_URL = "https://alpha-liveapi.test.example/";
    public static final String ALPHA_LAPI_URL_BACKUP = "https://alpha-lapi.test.example/";
    public static final String B1_URL = "https://b1.test.example/";
    public static final String B1_LAPI_URL = "https://b1-lapi.test.example/";
    public static final String B1_LIVEAPI_URL = "https://b1-liveapi.test.example/";
    public static final String B1_LAPI_URL_BACKUP = "https://b1-lapi.test.example/";

    public static final String WWW_URL = "https://www.prod.example/";
    public static final String WWW_UPHO_URL = "https://www.test.example/";
    public static final String IMAGE_URL = "https://image.prod.example/";
    public static final String AVATAR_IMG_URL = "https://img-avatar.prod.example/";
    public static final String EXAM_IMG_URL = "https://img-exam.prod.example/";
    public static final String IM_CDN_URL = "https://imcdn.prod-cn.example/";
    public static final String LDL_URL = "https://ldl.prod.example/";
    public static final String LDL_TEST_URL = "https://ldl.test.example/";

    /**
     * Created on first use under the ApiClient class lock; volatile so that the double-checked
     * reads in the getters see a fully built instance.
     */
    public static volatile OkHttpClient okHttpClient;
    public static volatile Retrofit retrofit;
    public static volatile Retrofit passportRetrofit;

    /**
     * Set together with the cached instances in getRetrofit and getPassportRetrofit; resetRetrofit
     * does not clear them.
     */
    public static volatile Retrofit.Builder retrofitBuilder;
    public static volatile Retrofit.Builder passportRetrofitBuilder;

    /**
     * Evaluated when the class loads, so touching ApiClient calls App.getInstance() and relies on
     * the application object being usable by then.
     */
    public static File cacheDirectory = new File(App.getInstance().getCacheDir(), "ok_cache");
    /**
     * Capacity is 10 * 1024 * 1024 = 10,485,760 bytes, stored in the ok_cache folder.
     */
    public static Cache httpCache = new Cache(cacheDirectory, 10 * 1024 * 1024);

    /**
     * Builds a fresh, uncached Retrofit on the shared client, so callers get a new instance per
     * call. Retrofit asks the converter factories in order: a String body goes to
     * StringConverterFactory and every other type falls through to the JSON converter.
     */
    public static Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getOkHttpClient())
                .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(JsonConverterFactory.create(createGson()))
                .build();
    }

    /**
     * A new Retrofit on the API base URL.
     */
    public static Retrofit createRetrofit() {
        // Reads the base URL on every call, unlike getRetrofit, which keeps the URL it saw first.
        return createRetrofit(ServerConfig.getApiUrl());
    }

    /**
     * 返回单例OkHttpClient
     */
    public static OkHttpClient getOkHttpClient() {
        // Double-checked locking: the unsynchronized check keeps the common path lock-free, and
        // the second check stops two threads that both saw null from building two clients.
        if (okHttpClient == null) {
            synchronized (ApiClient.class) {
                if (okHttpClient == null) {
                    okHttpClient = createOkHttpClient();
                }
            }
        }
        return okHttpClient;
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (ApiClient.class) {
                if (retrofit == null) {
                    // Same setup as createRetrofit, but built once and kept until resetRetrofit.
                    // The API URL is read only here, so a later ServerConfig.setApiUrl needs
                    // resetRetrofit before it takes effect.
                    retrofitBuilder = new Retrofit.Builder();
                    retrofit = retrofitBuilder
                            .baseUrl(ServerConfig.getApiUrl())
                            .client(getOkHttpClient())
                            .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                            .addCallAdapterFactory(RxCallAdapterFactory.create())
                            .addConverterFactory(new StringConverterFactory())
                            .addConverterFactory(JsonConverterFactory.create(createGson()))
                            .build();

                }
            }
        }
        return retrofit;
    }


    public static Retrofit getPassportRetrofit() {
        if (passportRetrofit == null) {
            synchronized (ApiClient.class) {
                if (passportRetrofit == null) {
                    passportRetrofitBuilder = new Retrofit.Builder();
                    // The passport instance uses getAlphaLapiUrl as its base: LAPI_URL in release
                    // builds and a stored or alpha test URL otherwise.
                    passportRetrofit = passportRetrofitBuilder
                            .baseUrl(ServerConfig.getAlphaLapiUrl())
                            .client(getOkHttpClient())
                            .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                            .addCallAdapterFactory(RxCallAdapterFactory.create())
                            .addConverterFactory(new StringConverterFactory())
                            .addConverterFactory(JsonConverterFactory.create(createGson()))
                            .build();
                }
            }
        }
        return passportRetrofit;
    }

    public static OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();


        // 显式的清除所有的Interceptor
        if (builder.interceptors() != null) {
            builder.interceptors().clear();
        }

        // Connects give up after 15 s; reads and writes each allow 60 s.
        builder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

        //管理cookie
        builder.cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance())));

        // Application interceptors run in the order added: User-Agent, then headers and token,
        // then the received-cookie interceptor, then logging, so the logger sees the fully
        // rewritten request.
        builder.addInterceptor(new UserAgentInterceptor());
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                builder.addHeader("Accept", "application/json, text/javascript, */*; q=0.01");
                builder.addHeader("X-Requested-With", "XMLHttpRequest");
                // Built from the default locale; for example, zh_CN becomes zh-cn.
                builder.addHeader("Accept-Language", (Locale.getDefault().getLanguage()).toLowerCase() + "-" + (Locale.getDefault().getCountry()).toLowerCase());
                builder.addHeader("Referer", WWW_URL);

                // Only url-encoded form bodies are rebuilt; JSON, multipart and bodiless requests
                // get just the extra headers.
                if (request.body() instanceof FormBody) {
                    FormBody.Builder formBodyBuilder = new FormBody.Builder();
                    FormBody formBody = (FormBody) request.body();
                    for (int i = 0; i < formBody.size(); i++) {
                        // Pairs are copied in their encoded form, so their text is not encoded a
                        // second time.
                        formBodyBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
                    }
                    // Appends one more field whose name and value are read from the tokenKey and
                    // tokenValue preferences on every request; addEncoded inserts them without
                    // escaping.
                    formBodyBuilder.addEncoded(
                            SpUtil.getString(App.getInstance(), "tokenKey", ""),
                            SpUtil.getString(App.getInstance(), "tokenValue", "")
                    );

                    RequestBody newFormBody = formBodyBuilder.build();
                    // Keeps the original method and swaps only the body.
                    builder.method(request.method(), newFormBody);
                }
                return chain.proceed(builder.build());
            }
        });

        ReceivedCookieInterceptor cookieInterceptor = new ReceivedCookieInterceptor(App.getInstance());
        builder.addInterceptor(cookieInterceptor);

        // Non-release builds log full request and response bodies.
        if (!App.getInstance().isRelease()) {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logInterceptor);
        }

        // 设置 Debug Log
        if (!App.getInstance().isRelease()) {
            // Added as a network interceptor, so it sees the request as sent on the wire, after
            // OkHttp has added its own headers.
            builder.addNetworkInterceptor(new StethoInterceptor());
        }
        return builder.build();
    }

    /**
     * 清空Retrofit实例，下次获取时重新创建
     */
    public static void resetRetrofit() {
        // The OkHttpClient and its interceptors are kept; only the two Retrofit instances are
        // rebuilt on the next access.
        retrofit = null;
        passportRetrofit = null;
    }

    public static void reset() {
        resetRetrofit();
    }

    /**
     * Holds no state; every instance method goes through the static getRetrofit.
     */
    private static final ApiClient INSTANCE = new ApiClient();

    /**
     * Instance form for callers that write getInstance().create(...): the services are built on
     * getRetrofit(), the API base URL.
     */
    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Each call asks the cached API Retrofit for a new service proxy.
     */
    public <T> T create(Class<T> service) {
        return getRetrofit().create(service);
    }

    /**
     * service and createService are plain aliases of create.
     */
    public <T> T service(Class<T> service) {
        return create(service);
    }

    public <T> T createService(Class<T> service) {
        return create(service);
    }

    public static Retrofit getDefault() {
        return getRetrofit();
    }

    public static Retrofit primary() {
        return getRetrofit();
    }

    /**
     * Returns the passport instance, which is built on getAlphaLapiUrl.
     */
    public static Retrofit secondary() {
        return getPassportRetrofit();
    }

    /**
     * Not cached: each call builds a new Retrofit, though all of them share the one OkHttpClient.
     */
    public static Retrofit withBaseUrl(String baseUrl) {
        return createRetrofit(baseUrl);
    }

    public static Retrofit createCustom(String baseUrl) {
        return createRetrofit(baseUrl);
    }

    /**
     * Builds the shared client ahead of the first request.
     */
    public static void setup() {
        getOkHttpClient();
    }

    /**
     * Returns a new Gson on each call, with the same adapters that the JSON converter uses.
     */
    public static Gson gson() {
        return createGson();
    }

    /**
     * Turns an id array into the json array text the booking calls send, e.g. [101,102].
     */
    public static IdsFormatter getFormatter() {
        return new IdsFormatter();
    }

    public static class IdsFormatter {
        public String format(int[] ids) {
            return createGson().toJson(ids);
        }
    }

    /**
     * Registers each number adapter for both the boxed and the primitive form, because Gson looks
     * adapters up by exact type and int.class and Integer.class are different keys.
     */
    public static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapterFactory(new LenientTypeAdapterFactory()).create();
    }

}
