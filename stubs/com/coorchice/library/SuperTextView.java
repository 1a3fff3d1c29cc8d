// Stand-in for SuperTextView 3.x (not served): only the members this app calls.
package com.coorchice.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that draws a rounded, filled and stroked box behind its text. The box can also be
 * set from the layout through the app attributes stv_corner, stv_solid, stv_stroke_width and
 * stv_stroke_color when the app's resources declare them.
 */
public class SuperTextView extends AppCompatTextView {
    private float corner;
    private int solid = Color.TRANSPARENT;
    private float strokeWidth;
    private int strokeColor = Color.BLACK;
    private boolean leftTopCornerEnable;
    private boolean leftBottomCornerEnable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            corner = readDimension(context, attrs, "stv_corner", corner);
            strokeWidth = readDimension(context, attrs, "stv_stroke_width", strokeWidth);
            solid = readColor(context, attrs, "stv_solid", solid);
            strokeColor = readColor(context, attrs, "stv_stroke_color", strokeColor);
        }
    }

    private static int attrId(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    private static float readDimension(Context context, AttributeSet attrs, String name, float def) {
        int id = attrId(context, name);
        // When the app declares no such attribute, the id is 0 and the default is kept. The
        // library ships these stv_ attributes in its own resources, so there a layout can always
        // set them.
        if (id == 0) {
            return def;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        float value = a.getDimension(0, def);
        a.recycle();
        return value;
    }

    private static int readColor(Context context, AttributeSet attrs, String name, int def) {
        int id = attrId(context, name);
        if (id == 0) {
            return def;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        int value = a.getColor(0, def);
        a.recycle();
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = strokeWidth / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        float radius = Math.min(corner, Math.min(getWidth(), getHeight()) / 2f);
        // With no corner chosen every corner is rounded; otherwise only the chosen ones.
        boolean all = !leftTopCornerEnable && !leftBottomCornerEnable;
        float leftTop = all || leftTopCornerEnable ? radius : 0;
        float rightTop = all ? radius : 0;
        float rightBottom = all ? radius : 0;
        float leftBottom = all || leftBottomCornerEnable ? radius : 0;
        path.reset();
        path.addRoundRect(rect, new float[]{leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom},
                Path.Direction.CW);
        if (Color.alpha(solid) != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(solid);
            canvas.drawPath(path, paint);
        }
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawPath(path, paint);
        }
        super.onDraw(canvas);
    }

    public SuperTextView setCorner(float corner) {
        this.corner = corner;
        invalidate();
        return this;
    }

    public SuperTextView setSolid(int solid) {
        this.solid = solid;
        invalidate();
        return this;
    }

    public SuperTextView setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
        return this;
    }

    public SuperTextView setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
        return this;
    }

    public SuperTextView setLeftTopCornerEnable(boolean leftTopCornerEnable) {
        this.leftTopCornerEnable = leftTopCornerEnable;
        invalidate();
        return this;
    }

    public SuperTextView setLeftBottomCornerEnable(boolean leftBottomCornerEnable) {
        this.leftBottomCornerEnable = leftBottomCornerEnable;
        invalidate();
        return this;
    }
}
