// Stand-in for SVGAPlayer 2.5 (not served): only the members this app calls.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws one frame of a movie, fitted and centred in its bounds.
 */
public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity videoItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private int currentFrame;
    private boolean cleared = true;
    private int alpha = 255;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    void setCurrentFrame(int frame) {
        if (currentFrame != frame) {
            currentFrame = frame;
            invalidateSelf();
        }
    }

    void setCleared(boolean cleared) {
        if (this.cleared != cleared) {
            this.cleared = cleared;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (cleared || videoItem.width <= 0 || videoItem.height <= 0) {
            return;
        }
        Rect bounds = getBounds();
        // The movie is always fitted and centred in its bounds. SVGAPlayer places it by the
        // drawable's scale type instead.
        float scale = Math.min(bounds.width() / videoItem.width, bounds.height() / videoItem.height);
        float dx = bounds.left + (bounds.width() - videoItem.width * scale) / 2;
        float dy = bounds.top + (bounds.height() - videoItem.height * scale) / 2;
        for (SVGAVideoEntity.Sprite sprite : videoItem.sprites) {
            if (currentFrame >= sprite.frames.size()) {
                continue;
            }
            SVGAVideoEntity.Frame frame = sprite.frames.get(currentFrame);
            // Only bitmap sprites are drawn. Vector shapes, masks and dynamic items, which
            // SVGAPlayer renders, are skipped.
            Bitmap bitmap = sprite.imageKey == null ? null : videoItem.images.get(sprite.imageKey);
            if (bitmap == null || frame.alpha <= 0 || frame.layout.width() <= 0 || frame.layout.height() <= 0) {
                continue;
            }
            matrix.reset();
            matrix.postScale(frame.layout.width() / bitmap.getWidth(), frame.layout.height() / bitmap.getHeight());
            matrix.postTranslate(frame.layout.left, frame.layout.top);
            if (frame.transform != null) {
                matrix.postConcat(frame.transform);
            }
            matrix.postScale(scale, scale);
            matrix.postTranslate(dx, dy);
            paint.setAlpha((int) (Math.min(1f, frame.alpha) * alpha));
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
