// Stand-in for SVGAPlayer 2.5 (not served): only the members this app calls.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loads .svga movies from assets or URLs on a worker thread and reports on the main thread.
 * Both formats are read: 2.x (zlib-compressed protobuf) and 1.x (zip with movie.spec or
 * movie.binary and the images). Sprites are kept with their bitmaps, alpha, layout and
 * transform per frame; vector shapes, mattes and audio are skipped. A file that cannot be read
 * is reported through onError.
 */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private static final SVGAParser SHARE_PARSER = new SVGAParser(null);

        private Companion() {
        }

        public SVGAParser shareParser() {
            return SHARE_PARSER;
        }
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private Context context;
    private int frameWidth;
    private int frameHeight;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Bitmaps are decoded no larger than needed for this size. */
    public void setFrameSize(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    /** Loads the movie from the app's assets. */
    public void parse(final String assetsName, final ParseCompletion callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    postError(callback);
                    return;
                }
                try (InputStream in = context.getAssets().open(assetsName)) {
                    decodeAndPost(readAll(in), callback);
                } catch (Exception e) {
                    postError(callback);
                }
            }
        });
    }

    /**
     * Downloads the URL again on every call because this stub keeps no cache, whereas SVGAPlayer
     * stores downloaded movies and reuses them for the same URL.
     */
    public void parse(final URL url, final ParseCompletion callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    try (InputStream in = connection.getInputStream()) {
                        decodeAndPost(readAll(in), callback);
                    }
                } catch (Exception e) {
                    postError(callback);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private void decodeAndPost(byte[] data, final ParseCompletion callback) {
        final SVGAVideoEntity entity;
        try {
            entity = decode(data);
        } catch (Exception e) {
            postError(callback);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete(entity);
                }
            }
        });
    }

    private void postError(final ParseCompletion callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private SVGAVideoEntity decode(byte[] data) throws Exception {
        if (data.length > 4 && data[0] == 'P' && data[1] == 'K') {
            return decodeZip(data);
        }
        byte[] proto = readAll(new InflaterInputStream(new ByteArrayInputStream(data)));
        SVGAVideoEntity entity = new SVGAVideoEntity();
        readMovie(new ProtoReader(proto), entity, null);
        return checked(entity);
    }

    private SVGAVideoEntity decodeZip(byte[] data) throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    String name = entry.getName();
                    files.put(name.substring(name.lastIndexOf('/') + 1), readAll(zip));
                }
            }
        }
        SVGAVideoEntity entity = new SVGAVideoEntity();
        if (files.containsKey("movie.binary")) {
            readMovie(new ProtoReader(files.get("movie.binary")), entity, files);
        } else if (files.containsKey("movie.spec")) {
            readSpec(new JSONObject(new String(files.get("movie.spec"), StandardCharsets.UTF_8)), entity, files);
        } else {
            throw new IOException("no movie in the file");
        }
        return checked(entity);
    }

    private static SVGAVideoEntity checked(SVGAVideoEntity entity) throws IOException {
        if (entity.width <= 0 || entity.height <= 0 || entity.frames <= 0) {
            throw new IOException("not an SVGA movie");
        }
        return entity;
    }

    private Bitmap decodeBitmap(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (frameWidth > 0 && frameHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= frameWidth && options.outHeight / (sample * 2) >= frameHeight) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /** 1.x movie.spec (JSON); images are zip entries named by key. */
    private void readSpec(JSONObject spec, SVGAVideoEntity entity, Map<String, byte[]> files) {
        JSONObject movie = spec.optJSONObject("movie");
        if (movie != null) {
            JSONObject viewBox = movie.optJSONObject("viewBox");
            if (viewBox != null) {
                entity.width = (float) viewBox.optDouble("width", 0);
                entity.height = (float) viewBox.optDouble("height", 0);
            }
            entity.fps = movie.optInt("fps", 20);
            entity.frames = movie.optInt("frames", 0);
        }
        JSONObject images = spec.optJSONObject("images");
        if (images != null) {
            Iterator<String> keys = images.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String file = images.optString(key);
                byte[] bytes = files.get(file + ".png");
                if (bytes == null) {
                    bytes = files.get(file);
                }
                Bitmap bitmap = decodeBitmap(bytes);
                if (bitmap != null) {
                    entity.images.put(key, bitmap);
                }
            }
        }
        JSONArray sprites = spec.optJSONArray("sprites");
        for (int i = 0; sprites != null && i < sprites.length(); i++) {
            JSONObject spriteJson = sprites.optJSONObject(i);
            if (spriteJson == null) {
                continue;
            }
            SVGAVideoEntity.Sprite sprite = new SVGAVideoEntity.Sprite();
            sprite.imageKey = spriteJson.optString("imageKey", null);
            JSONArray frames = spriteJson.optJSONArray("frames");
            for (int j = 0; frames != null && j < frames.length(); j++) {
                JSONObject frameJson = frames.optJSONObject(j);
                SVGAVideoEntity.Frame frame = new SVGAVideoEntity.Frame();
                if (frameJson != null) {
                    frame.alpha = (float) frameJson.optDouble("alpha", 0);
                    JSONObject layout = frameJson.optJSONObject("layout");
                    if (layout != null) {
                        float x = (float) layout.optDouble("x", 0);
                        float y = (float) layout.optDouble("y", 0);
                        frame.layout.set(x, y, x + (float) layout.optDouble("width", 0), y + (float) layout.optDouble("height", 0));
                    }
                    JSONObject t = frameJson.optJSONObject("transform");
                    if (t != null) {
                        frame.transform = transform((float) t.optDouble("a", 1), (float) t.optDouble("b", 0), (float) t.optDouble("c", 0),
                                (float) t.optDouble("d", 1), (float) t.optDouble("tx", 0), (float) t.optDouble("ty", 0));
                    }
                }
                sprite.frames.add(frame);
            }
            entity.sprites.add(sprite);
        }
    }

    private static Matrix transform(float a, float b, float c, float d, float tx, float ty) {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{a, c, tx, b, d, ty, 0, 0, 1});
        return matrix;
    }

    /** 2.x MovieEntity: params = 2, images = 3 (map of key to PNG bytes), sprites = 4. */
    private void readMovie(ProtoReader reader, SVGAVideoEntity entity, Map<String, byte[]> files) throws IOException {
        while (reader.hasMore()) {
            int tag = reader.readTag();
            int field = tag >>> 3;
            if (field == 2 && (tag & 7) == 2) {
                ProtoReader params = reader.readMessage();
                while (params.hasMore()) {
                    int ptag = params.readTag();
                    switch (ptag >>> 3) {
                        case 1:
                            entity.width = params.readFloat();
                            break;
                        case 2:
                            entity.height = params.readFloat();
                            break;
                        case 3:
                            entity.fps = (int) params.readVarint();
                            break;
                        case 4:
                            entity.frames = (int) params.readVarint();
                            break;
                        default:
                            params.skip(ptag);
                            break;
                    }
                }
            } else if (field == 3 && (tag & 7) == 2) {
                ProtoReader mapEntry = reader.readMessage();
                String key = null;
                byte[] value = null;
                while (mapEntry.hasMore()) {
                    int etag = mapEntry.readTag();
                    if ((etag >>> 3) == 1) {
                        key = new String(mapEntry.readBytes(), StandardCharsets.UTF_8);
                    } else if ((etag >>> 3) == 2) {
                        value = mapEntry.readBytes();
                    } else {
                        mapEntry.skip(etag);
                    }
                }
                if (key != null) {
                    byte[] bytes = value;
                    if (files != null && value != null && value.length < 256) {
                        // In zipped 2.x files the value names the image entry.
                        String name = new String(value, StandardCharsets.UTF_8);
                        bytes = files.containsKey(name + ".png") ? files.get(name + ".png") : files.get(name);
                    }
                    Bitmap bitmap = decodeBitmap(bytes);
                    if (bitmap != null) {
                        entity.images.put(key, bitmap);
                    }
                }
            } else if (field == 4 && (tag & 7) == 2) {
                entity.sprites.add(readSprite(reader.readMessage()));
            } else {
                reader.skip(tag);
            }
        }
    }

    private static SVGAVideoEntity.Sprite readSprite(ProtoReader reader) throws IOException {
        SVGAVideoEntity.Sprite sprite = new SVGAVideoEntity.Sprite();
        while (reader.hasMore()) {
            int tag = reader.readTag();
            if ((tag >>> 3) == 1) {
                sprite.imageKey = new String(reader.readBytes(), StandardCharsets.UTF_8);
            } else if ((tag >>> 3) == 2) {
                sprite.frames.add(readFrame(reader.readMessage()));
            } else {
                reader.skip(tag);
            }
        }
        return sprite;
    }

    /** FrameEntity: alpha = 1, layout = 2 (x, y, width, height), transform = 3 (a, b, c, d, tx, ty). */
    private static SVGAVideoEntity.Frame readFrame(ProtoReader reader) throws IOException {
        SVGAVideoEntity.Frame frame = new SVGAVideoEntity.Frame();
        while (reader.hasMore()) {
            int tag = reader.readTag();
            int field = tag >>> 3;
            if (field == 1 && (tag & 7) == 5) {
                frame.alpha = reader.readFloat();
            } else if (field == 2 && (tag & 7) == 2) {
                float[] v = readFloats(reader.readMessage(), 4, new float[4]);
                frame.layout.set(v[0], v[1], v[0] + v[2], v[1] + v[3]);
            } else if (field == 3 && (tag & 7) == 2) {
                float[] v = readFloats(reader.readMessage(), 6, new float[6]);
                frame.transform = transform(v[0], v[1], v[2], v[3], v[4], v[5]);
            } else {
                reader.skip(tag);
            }
        }
        return frame;
    }

    /** Reads float fields 1..count of a message into values (absent fields stay 0). */
    private static float[] readFloats(ProtoReader reader, int count, float[] values) throws IOException {
        while (reader.hasMore()) {
            int tag = reader.readTag();
            int field = tag >>> 3;
            if (field >= 1 && field <= count && (tag & 7) == 5) {
                values[field - 1] = reader.readFloat();
            } else {
                reader.skip(tag);
            }
        }
        return values;
    }

    /** Reads protobuf wire format. */
    private static final class ProtoReader {
        private final byte[] data;
        private int pos;
        private final int end;

        ProtoReader(byte[] data) {
            this(data, 0, data.length);
        }

        ProtoReader(byte[] data, int start, int end) {
            this.data = data;
            this.pos = start;
            this.end = end;
        }

        boolean hasMore() {
            return pos < end;
        }

        int readTag() throws IOException {
            return (int) readVarint();
        }

        long readVarint() throws IOException {
            long result = 0;
            int shift = 0;
            while (shift < 64) {
                if (pos >= end) {
                    throw new IOException("truncated varint");
                }
                byte b = data[pos++];
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
                shift += 7;
            }
            throw new IOException("bad varint");
        }

        float readFloat() throws IOException {
            if (pos + 4 > end) {
                throw new IOException("truncated float");
            }
            int bits = (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16 | (data[pos + 3] & 0xff) << 24;
            pos += 4;
            return Float.intBitsToFloat(bits);
        }

        byte[] readBytes() throws IOException {
            int length = (int) readVarint();
            if (length < 0 || pos + length > end) {
                throw new IOException("truncated bytes");
            }
            byte[] bytes = new byte[length];
            System.arraycopy(data, pos, bytes, 0, length);
            pos += length;
            return bytes;
        }

        ProtoReader readMessage() throws IOException {
            int length = (int) readVarint();
            if (length < 0 || pos + length > end) {
                throw new IOException("truncated message");
            }
            ProtoReader reader = new ProtoReader(data, pos, pos + length);
            pos += length;
            return reader;
        }

        void skip(int tag) throws IOException {
            switch (tag & 7) {
                case 0:
                    readVarint();
                    break;
                case 1:
                    pos += 8;
                    break;
                case 2:
                    pos += (int) readVarint();
                    break;
                case 5:
                    pos += 4;
                    break;
                default:
                    throw new IOException("unknown wire type " + (tag & 7));
            }
            if (pos > end) {
                throw new IOException("truncated field");
            }
        }
    }
}
