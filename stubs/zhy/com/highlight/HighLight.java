// Stand-in for HighLight 1.8 (not served): only the members this app calls.
package zhy.com.highlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.view.HightLightView;

/**
 * A guide laid over the anchor view: a dimming mask with holes over the highlighted views and a
 * tip layout beside each. In next mode the views are shown one at a time.
 */
public class HighLight implements HighLightInterface {

    public static class ViewPosInfo {
        public int layoutId = -1;
        public RectF rectF;
        public MarginInfo marginInfo;
        public View view;
        public OnPosCallback onPosCallback;
        public LightShape lightShape;
    }

    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    public interface LightShape {
        void shape(Bitmap bitmap, ViewPosInfo viewPosInfo);
    }

    private final Context mContext;
    private View mAnchor;
    private final List<ViewPosInfo> mViewRects = new ArrayList<>();
    private HightLightView mHightLightView;
    private int maskColor = 0xCC000000;
    private boolean autoRemove = true;
    private boolean intercept = true;
    private boolean isNext;
    private boolean mShowing;
    private int mPosition = -1;
    private OnRemoveCallback mOnRemoveCallback;
    private OnShowCallback mOnShowCallback;
    private OnNextCallback mOnNextCallback;

    public HighLight(Context context) {
        // In this stub the anchor stays null until anchor() is called, so show() and updateInfo()
        // do nothing before then; the HighLight library instead starts with the activity's content
        // view as the anchor.
        mContext = context;
    }

    public HighLight anchor(View anchor) {
        mAnchor = anchor;
        return this;
    }

    /** Whether a tap on the guide removes it. */
    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    /** Whether the guide keeps taps from reaching the views under it. */
    public HighLight intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    public HighLight maskColor(int maskColor) {
        this.maskColor = maskColor;
        return this;
    }

    /** Shows the highlights one at a time; next() moves on and removes the guide after the last. */
    public HighLight enableNext() {
        isNext = true;
        return this;
    }

    public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        ViewGroup parent = (ViewGroup) mAnchor;
        View view = parent == null ? null : parent.findViewById(viewId);
        return addHighLight(view, decorLayoutId, onPosCallback, lightShape);
    }

    public HighLight addHighLight(View view, int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        if (view == null || onPosCallback == null) {
            return this;
        }
        ViewPosInfo info = new ViewPosInfo();
        info.layoutId = decorLayoutId;
        info.view = view;
        info.onPosCallback = onPosCallback;
        info.lightShape = lightShape;
        info.rectF = new RectF();
        info.marginInfo = new MarginInfo();
        mViewRects.add(info);
        return this;
    }

    public HighLight setOnRemoveCallback(OnRemoveCallback onRemoveCallback) {
        mOnRemoveCallback = onRemoveCallback;
        return this;
    }

    public HighLight setOnShowCallback(OnShowCallback onShowCallback) {
        mOnShowCallback = onShowCallback;
        return this;
    }

    public HighLight setOnNextCallback(OnNextCallback onNextCallback) {
        mOnNextCallback = onNextCallback;
        return this;
    }

    public HightLightView getHightLightView() {
        return mHightLightView;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public boolean isNext() {
        return isNext;
    }

    /** Measures every highlighted view against the anchor and asks its callback for the tip's margins. */
    public void updateInfo() {
        if (mAnchor == null) {
            return;
        }
        int[] anchorLocation = new int[2];
        mAnchor.getLocationInWindow(anchorLocation);
        int[] location = new int[2];
        for (ViewPosInfo info : mViewRects) {
            info.view.getLocationInWindow(location);
            float left = location[0] - anchorLocation[0];
            float top = location[1] - anchorLocation[1];
            info.rectF.set(left, top, left + info.view.getWidth(), top + info.view.getHeight());
            info.marginInfo = new MarginInfo();
            info.onPosCallback.getPos(mAnchor.getWidth() - info.rectF.right, mAnchor.getHeight() - info.rectF.bottom,
                    new RectF(info.rectF), info.marginInfo);
        }
    }

    @Override
    public HighLight show() {
        if (mHightLightView != null || mAnchor == null) {
            return this;
        }
        updateInfo();
        HightLightView hightLightView = new HightLightView(mContext, maskColor, mViewRects, isNext);
        hightLightView.setId(View.generateViewId());
        if (mAnchor instanceof FrameLayout) {
            ((ViewGroup) mAnchor).addView(hightLightView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // Anything else is wrapped in a FrameLayout that takes its place.
            ViewGroup parent = (ViewGroup) mAnchor.getParent();
            FrameLayout frame = new FrameLayout(mContext);
            int index = parent.indexOfChild(mAnchor);
            ViewGroup.LayoutParams lp = mAnchor.getLayoutParams();
            parent.removeView(mAnchor);
            frame.addView(mAnchor, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(hightLightView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(frame, index, lp);
        }
        if (intercept) {
            hightLightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (autoRemove) {
                        remove();
                    }
                }
            });
        } else {
            hightLightView.setClickable(false);
        }
        mHightLightView = hightLightView;
        mShowing = true;
        mPosition = -1;
        if (isNext) {
            next();
        }
        if (mOnShowCallback != null) {
            mOnShowCallback.onShow(hightLightView);
        }
        return this;
    }

    @Override
    public HighLight next() {
        if (mHightLightView == null) {
            throw new NullPointerException("The HightLightView is null,you must invoke show() before this!");
        }
        if (mPosition >= mViewRects.size() - 1) {
            return remove();
        }
        mPosition++;
        ViewPosInfo info = mViewRects.get(mPosition);
        View tip = mHightLightView.showTip(info);
        if (mOnNextCallback != null) {
            mOnNextCallback.onNext(mHightLightView, info.view, tip);
        }
        return this;
    }

    @Override
    public HighLight remove() {
        if (mHightLightView == null) {
            return this;
        }
        ViewGroup parent = (ViewGroup) mHightLightView.getParent();
        if (parent != null) {
            parent.removeView(mHightLightView);
        }
        mHightLightView = null;
        mShowing = false;
        if (mOnRemoveCallback != null) {
            mOnRemoveCallback.onRemove();
        }
        return this;
    }
}
