/*
 * Returns a mutable ARGB_8888 copy of a bitmap, converted pixel by pixel to grey while keeping
 * each pixel's alpha; null or recycled input yields null.
 */
package app.util;

import android.graphics.Bitmap;

public class GrayscaleUtil {
    public static Bitmap toGrayscale(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.isRecycled()) {
            return null;
        }

        int width, height;
        height = bitmap.getHeight();
        width = bitmap.getWidth();

        Bitmap bmpGrayscale = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int color = bmpGrayscale.getPixel(x, y);
                int alpha = color & 0xFF000000;
                color = ((color & 0x00FF0000) >> 16);

                // Weights red 0.3, green 0.59 and blue 0.11, then truncates. For pure red
                // 0xFFFF0000: 255 × 0.3 = 76.5, truncated to 76, so the pixel becomes 0xFF4C4C4C.
                int grey = (int) ((double) color * 0.3 + ((((double) ((bmpGrayscale.getPixel(x, y) & 0x0000FF00) >> 8)) * 0.59)) + ((double) (bmpGrayscale.getPixel(x, y) & 0x000000FF) * 0.11));

                grey = alpha | (grey << 16) | (grey << 8) | grey;

                bmpGrayscale.setPixel(x, y, grey);
            }
        }
        return bmpGrayscale;
    }
}
