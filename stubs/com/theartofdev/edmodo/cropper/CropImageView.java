// Stand-in for Android-Image-Cropper 2.x (not served): only the members this app calls.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted in the view with a crop window over it. Dragging inside the window moves
 * it, dragging a corner resizes it (keeping the aspect ratio once one is set), and
 * getCroppedImage returns the part of the bitmap under the window.
 */
public class CropImageView extends View {
    private Bitmap bitmap;
    private final Matrix imageMatrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final float touchRadius;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixAspectRatio;
    private int minCropResultWidth = 40;
    private int minCropResultHeight = 40;
    private int dragCorner = -1;
    private boolean dragMove;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        // Only the base View reads attrs here. The library's view also reads its own crop
        // attributes, such as aspect ratio and guidelines, from the layout, so setting them in XML
        // does nothing in this stub.
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        shadePaint.setColor(Color.parseColor("#B0000000"));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        resetCropRect();
        invalidate();
    }

    /** Fixes the crop window to aspectRatioX : aspectRatioY. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fixAspectRatio = true;
        resetCropRect();
        invalidate();
    }

    /** The crop window never covers fewer bitmap pixels than this. */
    public void setMinCropResultSize(int minCropResultWidth, int minCropResultHeight) {
        this.minCropResultWidth = minCropResultWidth;
        this.minCropResultHeight = minCropResultHeight;
    }

    /**
     * The bitmap under the crop window, scaled down (keeping its shape) to fit in reqWidth x
     * reqHeight when it is larger.
     */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (bitmap == null) {
            return null;
        }
        RectF source = new RectF();
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        inverse.mapRect(source, cropRect);
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(source.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(source.height()));
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
        if (reqWidth > 0 && reqHeight > 0 && (width > reqWidth || height > reqHeight)) {
            float scale = Math.min((float) reqWidth / width, (float) reqHeight / height);
            int newWidth = Math.max(1, Math.round(width * scale));
            int newHeight = Math.max(1, Math.round(height * scale));
            Bitmap resized = Bitmap.createScaledBitmap(cropped, newWidth, newHeight, true);
            if (resized != cropped) {
                cropped.recycle();
            }
            cropped = resized;
        }
        return cropped;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
        resetCropRect();
    }

    private void layoutImage() {
        imageMatrix.reset();
        imageRect.setEmpty();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        imageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        imageMatrix.mapRect(imageRect, src);
    }

    /** The window starts centred, 80% of the image in its larger fitting size. */
    private void resetCropRect() {
        if (imageRect.isEmpty()) {
            cropRect.setEmpty();
            return;
        }
        float width = imageRect.width() * 0.8f;
        float height = imageRect.height() * 0.8f;
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        cropRect.set(imageRect.centerX() - width / 2, imageRect.centerY() - height / 2,
                imageRect.centerX() + width / 2, imageRect.centerY() + height / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        if (cropRect.isEmpty()) {
            return;
        }
        // Only the shade outside the window and a plain border are drawn here. The library's crop
        // overlay also draws guidelines and corner marks.
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(imageRect, Path.Direction.CW);
        shade.addRect(cropRect, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(cropRect, borderPaint);
    }

    private float minCropWidthInView() {
        return bitmap == null ? 0 : minCropResultWidth * imageRect.width() / bitmap.getWidth();
    }

    private float minCropHeightInView() {
        return bitmap == null ? 0 : minCropResultHeight * imageRect.height() / bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the four corners act as resize handles here. The library also lets each
                // edge of the window be dragged on its own. In this stub, a touch near an edge but
                // away from a corner moves the whole window if it falls inside it, and is ignored
                // otherwise.
                dragCorner = cornerAt(x, y);
                dragMove = dragCorner < 0 && cropRect.contains(x, y);
                lastX = x;
                lastY = y;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragCorner >= 0 || dragMove;
            case MotionEvent.ACTION_MOVE:
                if (dragMove) {
                    float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, x - lastX));
                    float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, y - lastY));
                    cropRect.offset(dx, dy);
                } else if (dragCorner >= 0) {
                    resizeTo(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                dragMove = false;
                return true;
            default:
                return true;
        }
    }

    /** 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom, -1 none. */
    private int cornerAt(float x, float y) {
        float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                {cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) {
                return i;
            }
        }
        return -1;
    }

    /** Moves the dragged corner to (x, y); the opposite corner stays put. */
    private void resizeTo(float x, float y) {
        float fixedX = (dragCorner == 0 || dragCorner == 3) ? cropRect.right : cropRect.left;
        float fixedY = (dragCorner == 0 || dragCorner == 1) ? cropRect.bottom : cropRect.top;
        float limitX = (dragCorner == 0 || dragCorner == 3) ? imageRect.left : imageRect.right;
        float limitY = (dragCorner == 0 || dragCorner == 1) ? imageRect.top : imageRect.bottom;
        float width = Math.min(Math.abs(x - fixedX), Math.abs(limitX - fixedX));
        float height = Math.min(Math.abs(y - fixedY), Math.abs(limitY - fixedY));
        width = Math.max(width, minCropWidthInView());
        height = Math.max(height, minCropHeightInView());
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float left = (dragCorner == 0 || dragCorner == 3) ? fixedX - width : fixedX;
        float top = (dragCorner == 0 || dragCorner == 1) ? fixedY - height : fixedY;
        cropRect.set(left, top, left + width, top + height);
    }
}
