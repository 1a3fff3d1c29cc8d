/*
 * Draws a single row of question cells for an answer sheet and turns a tap on a cell into a
 * selection. setCards supplies parallel lists of labels and integer states, plus the selected
 * index and edit flag. onDraw rebuilds cellRects and connectorRects from the current width on
 * every pass, and onTouchEvent hit-tests against those rectangles, so touches register only after
 * a draw. In edit mode, cells in state 1 are filled, neighbouring filled or selected cells are
 * joined by connector bars into one pill, and the selected cell gets a fill whose colour depends
 * on its state plus a pencil icon. Outside edit mode, only label colours and a dot under state-1
 * cells show state. The height is fixed at cellHeight.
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
 * 答题卡自定义view
 */
public class QuestionCardGroupView extends View {

    /**
     * Must hold at least as many entries as states, because onDraw reads labels.get(i) for each
     * state index.
     */
    public List<String> labels = new ArrayList<>();
    public List<Integer> states = new ArrayList<>();
    /**
     * In edit mode, any non-negative value must be a valid index into states, because onDraw looks
     * it up in cellRects.
     */
    public int selectedIndex = 0;
    public boolean editMode;
    /**
     * Cells are a fifth of the view width, so more than five states run past the right edge.
     */
    public static final int CARD_COLUMNS = 5; // 答题卡每行显示的个数
    public int viewWidth;
    public int cellWidth;
    public int cellHeight;
    public Paint paint;
    public int strokeWidth;
    public int textSize;
    public int dotRadius;
    public boolean drawBorder = true; // 是否要绘制边框
    public OnCardClickListener onCardClickListener;
    public List<RectF> cellRects = new ArrayList<>();
    public List<RectF> connectorRects = new ArrayList<>();

    public int colorCurrent = Color.parseColor("#7385D0");
    public int colorWrong = Color.parseColor("#E33F3D");
    public int colorRight = Color.parseColor("#1CCFAC");
    public int colorNeutral = Color.parseColor("#C0C6CF");

    public interface OnCardClickListener {
        void onCardClick(int index);
    }

    /**
     * A value of -1 means the last down or move event hit no cell.
     */
    public int pressedIndex = -1;

    public QuestionCardGroupView(Context context) {
        super(context);
        initSizes();
    }

    private void initSizes() {
        paint = new Paint();
        // Sizes are converted from dp and sp once, at construction.
        cellHeight = DensityUtils.dip2px(getContext(), 30.0F);
        textSize = DensityUtils.sp2px(getContext(), 15.0F);
        dotRadius = DensityUtils.dip2px(getContext(), 2.0F);
        strokeWidth = DensityUtils.dip2px(getContext(), 1.0F);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制背景
        viewWidth = this.getWidth();
        // Integer division drops the remainder, so a 403 px width gives 80 px cells.
        cellWidth = viewWidth / CARD_COLUMNS;
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);
        // 每次绘制重新计算各块区域
        cellRects.clear();
        connectorRects.clear();
        int cellCount = states.size();
        if (cellCount == 0) return;

        // 最底层的背景
        float cornerRadius;
        if (editMode && drawBorder) {
            paint.setColor(colorNeutral);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // The border covers only the cells in use and is inset by half the stroke so the
            // stroke is not clipped at the edges. Its ends are rounded with half the cell height.
            RectF rectBg = new RectF(
                    strokeWidth / 2,
                    strokeWidth / 2,
                    cellWidth * cellCount - strokeWidth / 2,
                    cellHeight - strokeWidth / 2);
            cornerRadius = cellHeight / 2;
            canvas.drawRoundRect(rectBg, cornerRadius, cornerRadius, paint);
        }


        paint.setStyle(Paint.Style.FILL);

        // 绘制选中的块和连接块
        for (int i = 0; i < cellCount; i++) {
            RectF rect = new RectF(cellWidth * i, 0, cellWidth * i + cellWidth, cellHeight);
            RectF connectRect;
            boolean renderConnector = false; // 是否渲染连接块
            if (i < cellCount - 1) {
                int nextIndex = i + 1;
                // A connector joins cells i and i+1 when both are state 1, or when one is selected
                // and the other is state 1. For example, states {1,1,0} with selectedIndex 2 join
                // 0 to 1 and 1 to 2.
                renderConnector = states.get(i) == 1 && states.get(nextIndex) == 1;
                if (i == selectedIndex && states.get(nextIndex) == 1) {
                    renderConnector = true;
                }
                if (states.get(i) == 1 && nextIndex == selectedIndex) {
                    renderConnector = true;
                }
            }
            // The connector is cellHeight wide and centred on the right edge of cell i. It fills
            // the gap between the two neighbours' rounded ends, and one is computed even for the
            // last cell.
            connectRect = new RectF(
                    rect.right - cellHeight / 2,
                    rect.top,
                    rect.right - cellHeight / 2 + cellHeight,
                    rect.bottom);
            cellRects.add(rect);
            connectorRects.add(connectRect);
            if (editMode) {
                if (states.get(i) == 1) {
                    paint.setColor(colorCurrent);
                    cornerRadius = cellHeight / 2;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                } else {
                    paint.setColor(Color.WHITE);
                }
                if (renderConnector) {
                    paint.setColor(colorCurrent);
                    canvas.drawRect(connectRect, paint);
                }
            }
        }

        // Drawn after the loop so the selected pill sits on top of fills and connectors. State 2
        // uses colorRight, state 3 uses colorWrong, and any other state uses colorCurrent.
        if (editMode && selectedIndex >= 0) {
            RectF rect = cellRects.get(selectedIndex);
            if (states.get(selectedIndex) == 2) {
                paint.setColor(colorRight);
            } else if (states.get(selectedIndex) == 3) {
                paint.setColor(colorWrong);
            } else {
                paint.setColor(colorCurrent);
            }
            cornerRadius = cellHeight / 2;
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }

        // 绘制文字和下标
        paint.setColor(colorNeutral);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        for (int i = 0; i < cellCount; i++) {
            int status = states.get(i);
            // In edit mode, text on a filled cell (the selected one or any state-1 cell) is white
            // so it stands out from the fill.
            if (editMode) {
                if (i == selectedIndex) {
                    paint.setColor(Color.WHITE);
                } else {
                    if (status == 1) {
                        paint.setColor(Color.WHITE);
                    } else if (status == 3) {
                        paint.setColor(colorWrong);
                    } else if (status == 2) {
                        paint.setColor(colorRight);
                    } else {
                        paint.setColor(colorNeutral);
                    }
                }
            } else {
                if (status == 1) {
                    paint.setColor(colorNeutral);
                } else if (status == 3) {
                    paint.setColor(colorWrong);
                } else if (status == 2) {
                    paint.setColor(colorRight);
                } else {
                    paint.setColor(colorNeutral);
                }
            }
            String label = labels.get(i);
            Rect box = new Rect();
            paint.getTextBounds(label, 0, label.length(), box);
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            int textHeight = metrics.bottom - metrics.top;
            // Centres the text vertically by moving the baseline by the mean of the font's top and
            // bottom. With centreY 45, top -30 and bottom 8, the baseline is 45 + 15 - 4 = 56.
            int baseline = (int) (cellRects.get(i).centerY() - metrics.top / 2 - metrics.bottom / 2);
            canvas.drawText(label, cellRects.get(i).centerX(), baseline, paint);

            if (editMode && i == selectedIndex) {
                // 在当前选中项文字右侧绘制铅笔图标
                Bitmap pencilBmp = BitmapFactory.decodeResource(getResources(), com.melrato.app.R.drawable.icon_pencil);
                RectF desRect = new RectF();
                desRect.left = cellRects.get(i).centerX() + box.width() / 2 + DensityUtils.dip2px(getContext(), 3.0F);
                desRect.top = cellRects.get(i).centerY() - pencilBmp.getHeight() / 2;
                desRect.right = desRect.left + pencilBmp.getWidth();
                desRect.bottom = desRect.top + pencilBmp.getHeight();

                canvas.drawBitmap(pencilBmp, null, desRect, null);
            }

            if (!editMode) {
                // 非编辑模式，状态为1时底部显示灰点
                if (states.get(i) == 1) {
                    paint.setColor(colorNeutral);
                    canvas.drawCircle(
                            cellRects.get(i).centerX(),
                            cellRects.get(i).centerY() + textHeight / 1.6f,
                            dotRadius,
                            paint);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The width is taken from the spec whatever its mode, and the height is always cellHeight
        // regardless of the height spec.
        setMeasuredDimension(widthSize, cellHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            // Down and move both re-run the hit test, and returning true on a hit keeps the
            // gesture here. Strict comparisons mean a touch exactly on a cell edge misses. Moving
            // off every cell resets pressedIndex to -1, so the later up selects nothing.
            case MotionEvent.ACTION_DOWN:
                // 计算触点
                pressedIndex = -1;
                float x = event.getX();
                float y = event.getY();
                for (int i = 0; i < cellRects.size(); i++) {
                    int left = (int) cellRects.get(i).left;
                    int right = (int) cellRects.get(i).right;
                    int top = (int) cellRects.get(i).top;
                    int bottom = (int) cellRects.get(i).bottom;
                    if (x > left && x < right && y > top && y < bottom) {
                        pressedIndex = i;
                        return true;
                    }
                }
                break;
            // An up after a hit selects that cell, switches edit mode on, redraws, and then
            // notifies the listener with the index.
            case MotionEvent.ACTION_UP:
                if (pressedIndex != -1) {
                    selectedIndex = pressedIndex;
                    editMode = true;
                    invalidate();
                    if (onCardClickListener != null) {
                        onCardClickListener.onCardClick(pressedIndex);
                    }
                }
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Has a visible effect only in edit mode, the only mode in which the border is drawn.
     */
    public void setDrawbg_border(boolean bool) {
        drawBorder = bool;
        invalidate();
    }

    public void setOnGCItemClickListener(OnCardClickListener listener) {
        this.onCardClickListener = listener;
    }


    /**
     * Keeps the given lists by reference, so later changes to them show on the next draw.
     */
    public void setCards(List<String> labels, List<Integer> states, int selectedIndex, boolean isEditMode) {
        this.states = states;
        this.labels = labels;
        this.selectedIndex = selectedIndex;
        this.editMode = isEditMode;
        this.invalidate();
    }

    public QuestionCardGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public QuestionCardGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes();
    }


}
