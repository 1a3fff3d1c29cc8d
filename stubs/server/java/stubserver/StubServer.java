// Stand-in for the app's server, which can't be had here: a small working HTTP server on 127.0.0.1 (a free port)
// that serves the Retrofit paths of app/api the jobs call, doing the work on its own data (data/*.json, kept in memory).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Each of the app's hosts is a path prefix here: {@code api/}, {@code passport/}, {@code lapi/}, {@code imapi/}
 * (ServerConfig's setters point the app at {@link #hostUrl(String)}). Routes are registered by the
 * {@link Routes} classes; a route answers an object that is sent as JSON.
 */
public final class StubServer {

    /** One route: answers the request with an object sent as JSON (a String is sent as it is). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A group of routes over the shared {@link Store}. */
    public interface Routes {
        void register(StubServer server);
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store;
    private final HttpServer http;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<String> log = new ArrayList<>();
    private final List<Runnable> stopHooks = new ArrayList<>();

    private StubServer(Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        new AppRoutes().register(this);
        new LiveRoutes().register(this);
        new OrderRoutes().register(this);
        new AccountRoutes().register(this);
        new UserRoutes().register(this);
        new UserTabRoutes().register(this);
        new StudyRoutes().register(this);
        new QuestionRoutes().register(this);
        new ExamRoutes().register(this);
        new DownloadRoutes().register(this);
    }

    /** Starts a server on its own copy of the data files in {@code dataDir}. */
    public static StubServer start(File dataDir) throws IOException {
        StubServer server = new StubServer(Store.load(dataDir));
        server.http.start();
        return server;
    }

    /** The data folder beside this source tree (stubs/server/data), from the project's root. */
    public static File defaultDataDir() {
        return new File(System.getProperty("stubserver.data", "stubs/server/data"));
    }

    public void stop() {
        http.stop(0);
        for (Runnable hook : stopHooks) hook.run();
    }

    /** Runs when the server stops (closes what a Routes class opened). */
    public void onStop(Runnable hook) {
        stopHooks.add(hook);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Base URL of one of the app's hosts (api, passport, lapi, imapi, static...), ending in '/'. */
    public String hostUrl(String host) {
        return baseUrl() + host + "/";
    }

    /** Registers a route, e.g. {@code route("GET", "api/v1/android/version", ...)}. */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + trim(path), handler);
    }

    /** Requests served so far ("GET api/v1/..."), for a reader following a run. */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    private static String trim(String path) {
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return path.replaceAll("/+", "/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        byte[] raw = null;
        try {
            Request request = Request.read(exchange, trim(exchange.getRequestURI().getRawPath()), readAll(exchange.getRequestBody()));
            synchronized (this) {
                log.add(request.method + " " + request.path);
            }
            Handler handler = routes.get(request.method + " " + request.path);
            if (handler == null) {
                handler = routes.get("* " + request.path);
            }
            if (handler == null) {
                handler = template(request.method, request.path);
            }
            if (handler == null) {
                status = 404;
                body = "{\"code\":404,\"msg\":\"no such path: " + request.path + "\"}";
            } else {
                Object answer = handler.handle(request);
                raw = answer instanceof byte[] ? (byte[]) answer : null;
                body = answer instanceof String ? (String) answer : raw != null ? "" : GSON.toJson(answer);
                for (String cookie : request.setCookies) {
                    exchange.getResponseHeaders().add("Set-Cookie", cookie);
                }
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"code\":500,\"msg\":\"" + String.valueOf(e).replace("\"", "'") + "\"}";
        }
        byte[] bytes = raw != null ? raw : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", raw != null ? "application/octet-stream" : body.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A route registered with {name} segments (e.g. "GET api/v1/Task/shareVideo/{id}"); its handler reads them from request.path. */
    private Handler template(String method, String path) {
        String[] parts = path.split("/");
        for (Map.Entry<String, Handler> entry : routes.entrySet()) {
            String key = entry.getKey();
            if (!key.contains("{") || !key.startsWith(method + " ")) continue;
            String[] pattern = key.substring(method.length() + 1).split("/");
            boolean match = pattern.length == parts.length;
            for (int i = 0; match && i < parts.length; i++) {
                match = pattern[i].startsWith("{") || pattern[i].equals(parts[i]);
            }
            if (match) return entry.getValue();
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return out;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** The app's usual answer: {@code {"code":1,"msg":"",...fields}}. */
    public static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> out = answer(1, "");
        for (int i = 0; i + 1 < keyValues.length; i += 2) out.put((String) keyValues[i], keyValues[i + 1]);
        return out;
    }

    /** A refusal with the app's code and message. */
    public static Map<String, Object> fail(int code, String msg) {
        return answer(code, msg);
    }

    private static Map<String, Object> answer(int code, String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("msg", msg);
        out.put("message", msg);
        return out;
    }

    /** Runs a server from the command line until it is stopped, printing its address. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? new File(args[0]) : defaultDataDir());
        System.out.println("stub server at " + server.baseUrl());
        Thread.currentThread().join();
    }
}
