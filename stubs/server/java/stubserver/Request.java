// Part of the stand-in for the app's server: one parsed HTTP request.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Method, path (host prefix included, e.g. "api/v1/User/getInfo"), query, form or JSON body, cookies. */
public final class Request {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> form;
    public final Map<String, String> cookies = new LinkedHashMap<>();
    public final Map<String, String> headers = new LinkedHashMap<>();
    /** The JSON body, when the app sent one. */
    public final JsonElement json;
    public final byte[] body;
    final List<String> setCookies = new ArrayList<>();

    private Request(String method, String path, Map<String, String> query, Map<String, String> form, JsonElement json, byte[] body) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.form = form;
        this.json = json;
        this.body = body;
    }

    static Request read(HttpExchange exchange, String path, byte[] body) {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        Map<String, String> form = type.startsWith("application/x-www-form-urlencoded") ? StubServer.parseForm(text) : new LinkedHashMap<>();
        JsonElement json = null;
        if (type.startsWith("application/json") && !text.isEmpty()) {
            json = JsonParser.parseString(text);
        }
        Request request = new Request(exchange.getRequestMethod(), path, StubServer.parseForm(exchange.getRequestURI().getRawQuery()), form, json, body);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) request.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return request;
    }

    /** A parameter from the query, then the form, then a JSON object body; null when absent. */
    public String param(String name) {
        if (query.containsKey(name)) return query.get(name);
        if (form.containsKey(name)) return form.get(name);
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has(name) && !json.getAsJsonObject().get(name).isJsonNull()) {
            JsonElement value = json.getAsJsonObject().get(name);
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
        return null;
    }

    public String param(String name, String fallback) {
        String value = param(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The session token the app carries: its form's tokenValue, or the session cookie. */
    public String token() {
        String token = param("tokenValue");
        if (token == null || token.isEmpty()) token = cookies.get(Store.SESSION_COOKIE);
        return token;
    }

    /** Sends a cookie back with the answer. */
    public void setCookie(String name, String value) {
        setCookies.add(name + "=" + value + "; Path=/");
    }
}
