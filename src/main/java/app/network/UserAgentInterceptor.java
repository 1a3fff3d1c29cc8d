/*
 * Replaces the User-Agent header on every request with a semicolon-separated string of app and
 * device details, rebuilt for each request.
 */
package app.network;

import android.os.Build;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 在UA中添加App与设备信息
 *
 */
public final class UserAgentInterceptor implements Interceptor {

    public static final String USER_AGENT = "User-Agent";

    /**
     * The first four segments are fixed text; only the OS release, SDK level, model and
     * manufacturer come from the device. If building fails partway, whatever was appended so far
     * is kept.
     */
    private String buildUserAgent() {
        StringBuilder sb = new StringBuilder();
        try {
            /* 操作系统. */
            sb.append("os/android; ");
            /* 应用标识. */
            sb.append("Build.MODEL/exampleapp; ");
            /* App *.apk 包名. */
            sb.append("BuildConfig.APPLICATION_ID/com.example.app; ");
            /* App 版本信息. */
            sb.append("BuildConfig.VERSION_NAME/3.21.0; ");
            /* 系统版本号及 SDK 版本. */
            sb.append("Build.VERSION.SDK_INT"+"" + "/" + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT+"" + "; ");
            /* 手机型号及厂商. */
            sb.append("Build.BRAND"+"" + "/" + encodeHeaderValue(Build.MODEL) + " " +
                    encodeHeaderValue(Build.MANUFACTURER));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // removeHeader runs first so that any User-Agent set earlier is replaced rather than
        // duplicated.
        return chain
                .proceed(chain.request()
                        .newBuilder()
                        .removeHeader(USER_AGENT)
                        .addHeader(USER_AGENT, buildUserAgent())
                        .build());
    }

    /**
     * 去掉换行；含有非可见ASCII字符时整体进行URL编码
     */
    public static String encodeHeaderValue(String value) {
        String cleanedValue;
        String returnValue = "null";
        if (value == null) {
            // A null value yields the literal text null.
            return returnValue;
        } else {
            // Only line feeds are stripped; a carriage return or a tab still counts as a control
            // character in the check below.
            cleanedValue = value.replace("\n", "");
        }
        int count = cleanedValue.length();
        for (int i = 0; i < count; i++) {
            char ch = cleanedValue.charAt(i);
            // One control or non-ASCII character makes the whole value URL-encoded: Mi 9 stays as
            // it is, but Ré 9 becomes R%C3%A9+9.
            if ((ch <= '\u001f' || ch >= '\u007f')) {
                try {
                    return URLEncoder.encode(cleanedValue, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return returnValue;
                }
            }
        }
        return cleanedValue;
    }
}
