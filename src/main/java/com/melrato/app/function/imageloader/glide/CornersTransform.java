/*
 * Rounds the corners of images loaded through Glide. transform first applies the inherited center
 * crop to the requested size. roundCorners then paints that cropped bitmap as a rounded rectangle
 * onto a pooled ARGB_8888 bitmap. equals, hashCode and updateDiskCacheKey all depend on the class
 * name plus radius, so two instances with the same radius count as the same transformation for
 * Glide's caches.
 */
package com.melrato.app.function.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Describe:glide圆角处理
 */
public class CornersTransform extends CenterCrop {
    public float radius;

    private static final String ID = CornersTransform.class.getName();

    public CornersTransform(Context context) {
        // Default corner radius of 10, measured in pixels of the cropped bitmap.
        radius = 10f;
    }

    public CornersTransform(Context context, float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The center crop runs first, so the rounding is drawn on a bitmap already sized to
        // outWidth by outHeight.
        Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
        return roundCorners(pool, bitmap);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // The output has the same size as the cropped source, and a pooled bitmap is reused when
        // the pool can supply one.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // Source and result share a size, so the clamp shader maps pixels one to one and the clamp
        // tiling never shows.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // Only the rounded rectangle is painted, so the four corners keep whatever the result
        // bitmap held before drawing.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornersTransform && Float.compare(((CornersTransform) o).radius, radius) == 0;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal radii give equal float bits. The 31 multiplier
        // mixes the class-name hash with those bits.
        return ID.hashCode() * 31 + Float.floatToIntBits(radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // The radius is added as its four IEEE float bytes, so radii such as 10f and 12f produce
        // different disk cache keys.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }

}
