/*
 * Retrofit converter factory that hands both directions to Gson's own converter factory, built
 * once around the Gson given to create. That Gson's registered adapters therefore decide how every
 * request and reply body is written and read.
 */
package app.network.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Json 转换：bodies are read and written with the given Gson (ApiClient.createGson(), with the
 * lenient number adapters).
 */
public class JsonConverterFactory extends Converter.Factory {

    /**
     * Set only by the private constructor, so instances come only from create(Gson).
     */
    private final GsonConverterFactory delegate;

    private JsonConverterFactory(Gson gson) {
        delegate = GsonConverterFactory.create(gson);
    }

    public static JsonConverterFactory create(Gson gson) {
        return new JsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Gson's factory returns a converter for any type, so Retrofit never passes a body type on
        // to a converter factory added after this one.
        return delegate.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
