/*
 * Contract for a capture screen: show a bitmap or an image file path, show a loading state, and
 * supply a Context.
 */
package app.capture;

import android.content.Context;
import android.graphics.Bitmap;

public interface CaptureView {
    void showUrlImage(Bitmap bitmap);
    void showLargeImage(String imagePath);
    void showLoading();

    void showImage(Bitmap bitmap);
    Context context();
}
