/*
 * Each key maps to a file under cache/data_cache. put writes the string as UTF-8, and getString
 * reads back the whole file. Both methods, and getInstance, are synchronized, so a read never sees
 * a half-written file from this process.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 数据缓存: strings kept as files in the app's cache directory, one file per key, so they outlive
 * the process until the system or the user clears the cache.
 */
public class CacheManager {

    /**
     * Created lazily by getInstance; every caller shares this one object and its directory.
     */
    private static CacheManager instance;

    private final File dir;

    private CacheManager(Context context) {
        dir = new File(context.getCacheDir(), "data_cache");
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to the activity
            // that happened to call first.
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    private File file(String key) {
        // Every character outside letters, digits, '_', '.' and '-' becomes '_', so "user/1:list"
        // is stored as the file "user_1_list".
        return new File(dir, key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    public synchronized void put(String key, String value) {
        // A null value removes the entry, and a later getString returns null.
        if (value == null) {
            file(key).delete();
            return;
        }
        // The directory is created on the first write; if that fails, the value is dropped without
        // an error.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * null when nothing is cached under the key.
     */
    public synchronized String getString(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized to the whole file, and the loop repeats because a single read
            // may return fewer bytes than asked.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // If the stream ends early, only the bytes actually read are decoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
