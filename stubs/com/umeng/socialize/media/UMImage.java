// Stand-in for Umeng share (not served): only the members this app calls.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** An image to share: a resource, an address or a bitmap. */
public class UMImage {
    private final int resId;
    private final String url;
    private final Bitmap bitmap;

    public UMImage(Context context, int resId) {
        this(resId, null, null);
    }

    public UMImage(Context context, String url) {
        this(0, url, null);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(0, null, bitmap);
    }

    private UMImage(int resId, String url, Bitmap bitmap) {
        this.resId = resId;
        this.url = url;
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return bitmap != null ? "image " + bitmap.getWidth() + "x" + bitmap.getHeight()
                : url != null ? "image " + url : "image #" + resId;
    }
}
