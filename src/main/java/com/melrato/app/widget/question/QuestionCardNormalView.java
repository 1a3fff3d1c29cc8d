/*
 * Draws one row of question-card cells, each labelled with text and coloured by its state, and
 * reports taps on a cell. setData supplies the labels, the states and the selected index, then
 * asks for a redraw. onDraw rebuilds cellRects from the current width on every pass, and
 * onTouchEvent hit-tests against those rectangles, so taps can only land after a draw. A gesture
 * that goes down and comes up inside a cell makes that cell the selected one and passes its index
 * to the OnGCItemClickListener.
 */
package com.melrato.app.widget.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.melrato.app.R;

import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 普通题卡，单行显示，状态为未作答(正常)、正确、错误, 点击响应事件
 */
public class QuestionCardNormalView extends View {
    /**
     * Each cell is the view width divided by this count, so five cells fill the row; a width of
     * 500 px gives cells 100 px wide.
     */
    public static final int COLUMN_COUNT = 5;
    public int viewWidth;
    public int cellWidth;
    public int cellHeight; // 行高
    public int textSize;
    public int dotRadius;
    public Paint paint;
    /**
     * Index of the highlighted cell, or -1 for none; the highlighted cell gets a filled pill
     * background, white text and a pencil icon.
     */
    public int selectedIndex = -1;
    public List<String> labels = new ArrayList<>();
    /**
     * State codes read by onDraw: 1 draws neutral text with a dot beneath it, 2 uses rightColor, 3
     * uses wrongColor, and any other value draws neutral text with no dot. Entries line up with
     * labels by index.
     */
    public List<Integer> states = new ArrayList<>();
    /**
     * Hit areas rebuilt on each draw and read by onTouchEvent.
     */
    public List<RectF> cellRects = new ArrayList<>();
    public List<RectF> tempRects = new ArrayList<>();
    // 颜色
    public int selectedColor = Color.parseColor("#7385D0");
    public int wrongColor = Color.parseColor("#E33F3D");
    public int rightColor = Color.parseColor("#1CCFAC");
    public int neutralColor = Color.parseColor("#C0C6CF");
    // 监听
    public OnGCItemClickListener itemClickListener;
    /**
     * Cell under the finger during the current gesture, or -1; set on down and move, and read on
     * up.
     */
    public int pressedIndex = -1;


    public QuestionCardNormalView(Context context) {
        super(context);
        init();
    }

    public QuestionCardNormalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuestionCardNormalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        cellHeight = DensityUtils.dp2px(getContext(), 30.0F);
        textSize = DensityUtils.sp2px(getContext(), 15.0F);
        dotRadius = DensityUtils.dp2px(getContext(), 2.0F);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is read at draw time so the cells follow the current layout size.
        viewWidth = getWidth();
        cellWidth = viewWidth / COLUMN_COUNT;

        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);

        // 元素个数
        int count = states.size();
        // Cleared before the empty check, so with no states no old hit areas remain and taps find
        // nothing.
        cellRects.clear();
        if (count == 0) return;

        paint.setStyle(Paint.Style.FILL);
        // 计算RectF 位置
        for (int i = 0; i < count; i++) {
            int offset = i * cellWidth;
            // Cell i spans x from i*cellWidth to (i+1)*cellWidth over the full row height; with
            // cellWidth 100, cell 2 covers 200 to 300.
            RectF rectF = new RectF(offset, 0, offset + cellWidth, cellHeight);
            cellRects.add(rectF);
        }

        // 背景 圆角
        if (selectedIndex > -1) {
            RectF rectF = cellRects.get(selectedIndex);
            // The selected background takes the answer colour when the cell is right (2) or wrong
            // (3), and the plain selection colour otherwise.
            if (states.get(selectedIndex) == 2) {
                paint.setColor(rightColor);
            }else if (states.get(selectedIndex) == 3) {
                paint.setColor(wrongColor);
            } else {
                paint.setColor(selectedColor);
            }
            // A corner radius of half the height turns the rectangle into a pill; cellHeight 90
            // gives radius 45.
            canvas.drawRoundRect(rectF, cellHeight / 2, cellHeight / 2, paint);

        }

        // 绘制文字
        paint.setColor(neutralColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        for (int i = 0; i < count; i++) {
            int state = states.get(i);
            // Selection is checked before state so the text is drawn white on the coloured pill.
            if (i == selectedIndex) {
                paint.setColor(Color.WHITE);
            } else if(state == 1) {
                paint.setColor(neutralColor);
            } else if (state == 3) {
                paint.setColor(wrongColor);
            } else if (state == 2) {
                paint.setColor(rightColor);
            } else {
                paint.setColor(neutralColor);
            }
            // 测量宽度
            String text = labels.get(i);
            Rect bounds = new Rect();
            // The text width is measured only to place the pencil icon just right of the text.
            paint.getTextBounds(text, 0, text.length(), bounds);

            // 得到字体的高度
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            int textHeight = fm.bottom - fm.top;
            // Subtracting half of top and half of bottom centres the glyph box vertically: with
            // centerY 45, top -40 and bottom 10, the baseline is 45 + 20 - 5 = 60.
            int baseY = (int) (cellRects.get(i).centerY() - fm.top / 2 - fm.bottom / 2);
            canvas.drawText(text, cellRects.get(i).centerX(), baseY, paint);

            // 选中绘制铅笔
            if (i == selectedIndex) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pencil);
                RectF dst = new RectF();
                // The icon starts 3 dp past the right edge of the centred text and is centred
                // vertically on the cell.
                dst.left = cellRects.get(i).centerX() + bounds.width() / 2 + DensityUtils.dp2px(getContext(), 3.0F);
                dst.top = cellRects.get(i).centerY() - bitmap.getHeight() / 2;
                dst.right = dst.left + bitmap.getWidth();
                dst.bottom = dst.top + bitmap.getHeight();
                canvas.drawBitmap(bitmap, null, dst, null);
            }

            // 没选中绘制标志
            if (states.get(i) == 1 && i != selectedIndex) {
                paint.setColor(neutralColor);
                canvas.drawCircle(cellRects.get(i).centerX(), cellRects.get(i).centerY() + textHeight / 1.6f, dotRadius, paint);
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Width is taken from the spec as given whatever its mode, while the height is always one
        // row.
        setMeasuredDimension(sizeWidth, cellHeight);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // Reset before each hit test, so moving off every cell clears the pending press
                // and the following up selects nothing.
                pressedIndex = -1;
                float x = event.getX();
                float y = event.getY();
                for (int i = 0; i < cellRects.size(); i++) {
                    int xMin = (int)cellRects.get(i).left;
                    int xMax = (int)cellRects.get(i).right;
                    int yMin = (int)cellRects.get(i).top;
                    int yMax = (int)cellRects.get(i).bottom;
                    // Strict comparisons against the rectangle truncated to ints, so a point
                    // exactly on a cell border hits neither neighbour.
                    if (x > xMin && x < xMax && y > yMin && y < yMax) {
                        pressedIndex = i;
                        // Returning true on down keeps the gesture coming to this view, so the up
                        // event arrives here.
                        return true;
                    }
                }
                // A miss falls through to View's default handling.
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (pressedIndex != -1) {
                    // Selection and redraw happen before the listener runs, so the listener sees
                    // the view already updated.
                    selectedIndex = pressedIndex;
                    invalidate();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(pressedIndex);
                    }
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnGCItemClickListener(OnGCItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnGCItemClickListener {
        void onItemClick(int idx);
    }

    /**
     * Both lists are stored by reference, not copied; state is the index to select, -1 for none,
     * and must be below states.size() when drawn.
     */
    public void setData(List<String> labels, List<Integer> states, int state) {
        this.states = states;
        this.labels = labels;
        selectedIndex = state;
        invalidate();
    }

}
