package com.melrato.app.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Query parameters of URLs and of the pages' "scheme://action?key=value" calls. parse,
 * parseQuery and parseParams read them (decoded); appendParam(s) add encoded ones. INSTANCE and
 * parser are the names some callers reach it by.
 */
public class UrlParser {

    public static final UrlParser INSTANCE = new UrlParser();
    public static final UrlParser parser = INSTANCE;

    private UrlParser() {
    }

    /**
     * e.g. "a://b?subId=3&value=x%20y" gives {subId=3, value=x y}; no query gives an empty map.
     */
    public static HashMap<String, String> parseParams(String url) {
        HashMap<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        String query = url.substring(start + 1);
        int fragment = query.indexOf('#');
        if (fragment >= 0) {
            query = query.substring(0, fragment);
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    public static HashMap<String, String> parseQuery(String url) {
        return parseParams(url);
    }

    public static HashMap<String, String> parse(String url) {
        return parseParams(url);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /**
     * Appends each entry with a non-null value, after "?" or "&" as the url needs.
     */
    public static String appendParams(String url, Map<?, ?> params) {
        if (params == null) {
            return url;
        }
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                url = appendParam(url, entry.getKey().toString(), entry.getValue().toString());
            }
        }
        return url;
    }

    public static String appendParam(String url, String key, String value) {
        String separator = url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?";
        return url + separator + Uri.encode(key) + "=" + Uri.encode(value);
    }
}
