// Stand-in for BGAQRCode core 1.x (not served): only the members this app calls.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * The square the user aims at: the view darkens the rest and draws the square's border.
 */
public class ScanBoxView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect framingRect = new Rect();
    private final float density;

    public ScanBoxView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int size = (int) Math.min(200 * density, Math.min(w, h) * 0.7f);
        int left = (w - size) / 2;
        int top = (int) Math.max(0, (h - size) / 2 - 40 * density);
        framingRect.set(left, top, left + size, top + size);
    }

    /**
     * The square in the coordinates of a camera frame of the given height (the frame is scaled
     * like the view); null before the view is laid out.
     */
    public Rect getScanBoxAreaRect(int previewHeight) {
        if (framingRect.isEmpty() || getMeasuredHeight() == 0) {
            return null;
        }
        float ratio = 1.0f * previewHeight / getMeasuredHeight();
        return new Rect((int) (framingRect.left * ratio), (int) (framingRect.top * ratio),
                (int) (framingRect.right * ratio), (int) (framingRect.bottom * ratio));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (framingRect.isEmpty()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#33FFFFFF"));
        canvas.drawRect(0, 0, width, framingRect.top, paint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, paint);
        canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, paint);
        canvas.drawRect(0, framingRect.bottom + 1, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(framingRect, paint);
    }
}
