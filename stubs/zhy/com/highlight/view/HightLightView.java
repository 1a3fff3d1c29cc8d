// Stand-in for HighLight 1.8 (not served): only the members this app calls.
package zhy.com.highlight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.HighLight;

/**
 * Draws the mask with holes over the highlighted views and holds the tip layouts.
 */
public class HightLightView extends FrameLayout {
    private final int maskColor;
    private final List<HighLight.ViewPosInfo> mViewRects;
    private final boolean isNext;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<View> mTipViews = new ArrayList<>();
    private Bitmap mMaskBitmap;
    private HighLight.ViewPosInfo mCurrent;

    public HightLightView(Context context, int maskColor, List<HighLight.ViewPosInfo> viewRects, boolean isNext) {
        super(context);
        this.maskColor = maskColor;
        mViewRects = viewRects;
        this.isNext = isNext;
        setWillNotDraw(false);
        setClickable(true);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (!isNext) {
            for (HighLight.ViewPosInfo info : mViewRects) {
                addTip(info);
            }
        }
    }

    private View addTip(HighLight.ViewPosInfo info) {
        View tip = LayoutInflater.from(getContext()).inflate(info.layoutId, this, false);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        HighLight.MarginInfo margin = info.marginInfo;
        lp.leftMargin = (int) margin.leftMargin;
        lp.topMargin = (int) margin.topMargin;
        lp.rightMargin = (int) margin.rightMargin;
        lp.bottomMargin = (int) margin.bottomMargin;
        lp.gravity = (lp.rightMargin != 0 ? Gravity.RIGHT : Gravity.LEFT) | (lp.bottomMargin != 0 ? Gravity.BOTTOM : Gravity.TOP);
        addView(tip, lp);
        mTipViews.add(tip);
        return tip;
    }

    /** In next mode, replaces the shown tip and hole by those of the given highlight. */
    public View showTip(HighLight.ViewPosInfo info) {
        for (View tip : mTipViews) {
            removeView(tip);
        }
        mTipViews.clear();
        mCurrent = info;
        View tip = addTip(info);
        buildMask();
        invalidate();
        return tip;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildMask();
    }

    private void buildMask() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        mMaskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mMaskBitmap);
        canvas.drawColor(maskColor);
        Bitmap lightBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (isNext) {
            if (mCurrent != null) {
                drawShape(lightBitmap, mCurrent);
            }
        } else {
            for (HighLight.ViewPosInfo info : mViewRects) {
                drawShape(lightBitmap, info);
            }
        }
        canvas.drawBitmap(lightBitmap, 0, 0, mPaint);
    }

    private void drawShape(Bitmap lightBitmap, HighLight.ViewPosInfo info) {
        if (info.lightShape != null) {
            // The shape may change the rect, so it gets a copy.
            HighLight.ViewPosInfo copy = new HighLight.ViewPosInfo();
            copy.layoutId = info.layoutId;
            copy.rectF = new RectF(info.rectF);
            copy.marginInfo = info.marginInfo;
            copy.view = info.view;
            copy.onPosCallback = info.onPosCallback;
            copy.lightShape = info.lightShape;
            info.lightShape.shape(lightBitmap, copy);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMaskBitmap != null) {
            canvas.drawBitmap(mMaskBitmap, 0, 0, null);
        }
        super.onDraw(canvas);
    }
}
