package app.capture;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Screen-side operations driven by a capture controller; context() supplies the Context.
 */
public interface CaptureView {
    void showThumbnail(Bitmap bitmap);
    void showMessage(String message);
    void dismiss();

    void showImage(Bitmap bitmap);
    Context context();
}
