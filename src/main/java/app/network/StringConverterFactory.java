/*
 * Lets Retrofit read and send bodies declared as String as raw text, and declines every other
 * type.
 */
package app.network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class StringConverterFactory extends Converter.Factory {

    /**
     * Parsed once and used for every outgoing String body.
     */
    public static final MediaType TEXT_PLAIN = MediaType.parse("text/plain");
    public static MediaType getMediaType(){
        return TEXT_PLAIN;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Matches String exactly; returning null hands the type on to the next converter factory,
        // which here is the JSON one.
        if(String.class.equals(type)){
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    // Reads the whole body into memory as one string.
                    return value.string();
                }
            };
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if(String.class.equals(type)){
            return new Converter<String, RequestBody>(){
                @Override
                public RequestBody convert(String value) throws IOException {
                    // Sends the string as a text/plain body.
                    return RequestBody.create(getMediaType(), value);
                }
            };
        }
        return null;
    }
}
