// Part of the stand-in for the app's server: its data, seeded from the plain files in stubs/server/data and kept in memory.
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Tables are the JSON arrays of data/&lt;name&gt;.json (rows as maps), settings the JSON objects. Everything
 * changes in memory only; every server starts from the files.
 */
public final class Store {
    public static final String SESSION_COOKIE = "ZXSESSION";
    private static final Type TABLE = new TypeToken<List<Map<String, Object>>>() {}.getType();
    private static final Type OBJECT = new TypeToken<Map<String, Object>>() {}.getType();

    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Map<String, Object>> objects = new HashMap<>();
    /** The data folder the tables were read from; files that routes serve lie under it. */
    File dir;
    /** session token -> user_id */
    private final Map<String, String> sessions = new HashMap<>();

    static Store load(File dir) throws IOException {
        Store store = new Store();
        store.dir = dir;
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) throw new IOException("no data folder: " + dir.getAbsolutePath());
        for (File file : files) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            String name = file.getName().substring(0, file.getName().length() - 5);
            if (text.startsWith("[")) {
                store.tables.put(name, StubServer.GSON.fromJson(text, TABLE));
            } else {
                store.objects.put(name, StubServer.GSON.fromJson(text, OBJECT));
            }
        }
        return store;
    }

    /** The rows of data/&lt;name&gt;.json (an empty table when there is no such file). */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The settings object of data/&lt;name&gt;.json. */
    public synchronized Map<String, Object> object(String name) {
        return objects.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** The first row whose column equals the value (compared as text), or null. */
    public synchronized Map<String, Object> find(String table, String column, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (same(row.get(column), value)) return row;
        }
        return null;
    }

    /** The rows whose column equals the value (compared as text). */
    public synchronized List<Map<String, Object>> where(String table, String column, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (same(row.get(column), value)) out.add(row);
        }
        return out;
    }

    /** Compares JSON values as text: Gson reads numbers as doubles, so 3.0 equals "3". */
    public static boolean same(Object a, Object b) {
        return a != null && b != null && text(a).equals(text(b));
    }

    public static String text(Object value) {
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    /** Opens a session for the user and answers its token. */
    public synchronized String openSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    public synchronized void closeSession(String token) {
        sessions.remove(token);
    }

    /** The user row of an open session's token, or null. */
    public synchronized Map<String, Object> userByToken(String token) {
        String userId = token == null ? null : sessions.get(token);
        return userId == null ? null : find("users", "user_id", userId);
    }

    /** The user row of the request's session, or null when it carries none that is open. */
    public synchronized Map<String, Object> user(Request request) {
        String token = request.token();
        String userId = token == null ? null : sessions.get(token);
        return userId == null ? null : find("users", "user_id", userId);
    }
}
