package app.util;

import android.graphics.BitmapFactory;

/**
 * Reads image dimensions without decoding the pixels.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * {width, height} in px; {-1, -1} when the file is no image.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
