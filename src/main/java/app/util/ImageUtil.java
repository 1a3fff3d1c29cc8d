package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Copies an image file into the system gallery.
 */
public class ImageUtil {

    public static final int TYPE_JPEG = 1;
    public static final int TYPE_PNG = 2;

    private ImageUtil() {
    }

    /**
     * Inserts the image at imagePath into MediaStore as a PNG (TYPE_PNG) or a JPEG (any other
     * type) and returns the new content Uri as a string, or null when the file is no image.
     */
    public static String insertImage(ContentResolver cr, String imagePath, int type, String title, String description) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return null;
        }
        boolean png = type == TYPE_PNG;
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = cr.openOutputStream(uri)) {
            if (out == null) {
                cr.delete(uri, null, null);
                return null;
            }
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return uri.toString();
    }
}
