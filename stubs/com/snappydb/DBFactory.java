// Stand-in for SnappyDB 0.5.2 (its LevelDB core is an Android-only native library): only the members this app calls.
package com.snappydb;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Opens a database in the app's files folder: one file a key, the value written with Kryo. */
public class DBFactory {

    public static DB open(Context ctx, String dbName, Kryo... kryo) throws SnappydbException {
        File dir = new File(ctx.getFilesDir(), dbName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("can't create " + dir);
        }
        return new FileDB(dir, kryo.length > 0 ? kryo[0] : new Kryo());
    }

    private static final class FileDB implements DB {
        private final File dir;
        private final Kryo kryo;

        FileDB(File dir, Kryo kryo) {
            this.dir = dir;
            this.kryo = kryo;
        }

        /**
         * Unlike SnappyDB's single LevelDB store, each key here is its own file, named by the hex
         * of the key's UTF-8 bytes ("ab" gives "6162"), and a null or empty key throws.
         */
        private File fileOf(String key) throws SnappydbException {
            if (key == null || key.isEmpty()) {
                throw new SnappydbException("empty key");
            }
            StringBuilder name = new StringBuilder();
            for (byte b : key.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        }

        @Override
        public synchronized void put(String key, Object value) throws SnappydbException {
            if (value == null) {
                throw new SnappydbException("null value for " + key);
            }
            File file = fileOf(key);
            // Kryo writes to a .tmp file first, and that file is renamed onto the key's file only
            // after the write succeeded.
            File tmp = new File(dir, file.getName() + ".tmp");
            try (Output out = new Output(new FileOutputStream(tmp))) {
                kryo.writeObject(out, value);
            } catch (IOException | KryoException e) {
                throw new SnappydbException("can't write " + key, e);
            }
            if (!tmp.renameTo(file)) {
                throw new SnappydbException("can't write " + key);
            }
        }

        @Override
        public synchronized <T> T getObject(String key, Class<T> className) throws SnappydbException {
            File file = fileOf(key);
            if (!file.isFile()) {
                throw new SnappydbException("Failed to get a byte array: " + key + " NotFound");
            }
            try (Input in = new Input(new FileInputStream(file))) {
                return kryo.readObject(in, className);
            } catch (IOException | KryoException e) {
                throw new SnappydbException("can't read " + key, e);
            }
        }

        @Override
        public void close() {
        }
    }
}
