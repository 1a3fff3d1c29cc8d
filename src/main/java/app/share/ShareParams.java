/*
 * Mutable share payload read by ShareExecutor; thumbnail may be null.
 */
package app.share;

import android.graphics.Bitmap;

public class ShareParams {
    public String url;
    public String title;
    public String description;
    public Bitmap thumbnail;
}
