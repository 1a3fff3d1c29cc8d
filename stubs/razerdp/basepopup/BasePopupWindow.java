// Stand-in for BasePopup 2.2 (not served): only the members this app calls.
package razerdp.basepopup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

/**
 * A full-window popup: a dimming background with the content view placed by gravity, or under an
 * anchor view. The subclass supplies the content in onCreateContentView, which runs in the
 * constructor, so its views can be found right after super().
 */
public abstract class BasePopupWindow {
    /** The popup moves above the soft keyboard. */
    private static final int FLAG_KEYBOARD_FORCE_ADJUST = 0x100000;

    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private final FrameLayout mRoot;
    private final View mBackgroundView;
    private final ContentFrame mContentFrame;
    private final View mContentView;

    private int mPopupGravity = Gravity.CENTER;
    private int mAlignBackgroundGravity = Gravity.TOP;
    private boolean mAlignBackground;
    private boolean mAllowDismissWhenTouchOutside = true;
    private boolean mDismissing;
    private OnDismissListener mOnDismissListener;

    public BasePopupWindow(Context context) {
        mContext = context;
        mRoot = new FrameLayout(context);
        mBackgroundView = new View(context);
        mBackgroundView.setBackgroundColor(Color.parseColor("#8f000000"));
        mRoot.addView(mBackgroundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContentFrame = new ContentFrame(context);
        mContentView = onCreateContentView();
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mContentView != null) {
            ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
            if (lp != null) {
                contentParams.width = lp.width;
                contentParams.height = lp.height;
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    contentParams.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                }
            }
            if (mContentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mContentView.getParent()).removeView(mContentView);
            }
            mContentFrame.addView(mContentView, new FrameLayout.LayoutParams(contentParams.width, contentParams.height));
            // Taps on the content stay in the content; taps beside it reach the background.
            mContentView.setClickable(true);
        }
        mRoot.addView(mContentFrame, contentParams);
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAllowDismissWhenTouchOutside) {
                    dismiss();
                }
            }
        });
        mPopupWindow = new PopupWindow(mRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mDismissing = false;
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
    }

    public BasePopupWindow(Fragment fragment) {
        this(fragment.getActivity() != null ? fragment.getActivity() : fragment.requireContext());
    }

    public abstract View onCreateContentView();

    /** The animation played before the popup closes; none by default. */
    protected Animator onCreateDismissAnimator() {
        return null;
    }

    public View createPopupById(int layoutId) {
        if (layoutId == 0) {
            return null;
        }
        // Inflated against a parent so the layout's own width, height and margins are kept.
        return LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
    }

    public <T extends View> T findViewById(int id) {
        if (mContentView == null || id == 0) {
            return null;
        }
        return mContentView.findViewById(id);
    }

    public Context getContext() {
        return mContext;
    }

    public View getDisplayAnimateView() {
        return mContentView;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public BasePopupWindow setBackgroundColor(int color) {
        mBackgroundView.setBackgroundColor(color);
        return this;
    }

    public BasePopupWindow setAlignBackground(boolean alignBackground) {
        mAlignBackground = alignBackground;
        return this;
    }

    public BasePopupWindow setAlignBackgroundGravity(int gravity) {
        mAlignBackgroundGravity = gravity;
        return this;
    }

    public BasePopupWindow setMaxHeight(int maxHeight) {
        mContentFrame.maxHeight = maxHeight;
        mContentFrame.requestLayout();
        return this;
    }

    public BasePopupWindow setPopupGravity(int popupGravity) {
        mPopupGravity = popupGravity;
        return this;
    }

    public BasePopupWindow setAllowDismissWhenTouchOutside(boolean dismissWhenTouchOutside) {
        mAllowDismissWhenTouchOutside = dismissWhenTouchOutside;
        return this;
    }

    public BasePopupWindow setAdjustInputMode(int flag) {
        // Only the keyboard force-adjust flag is acted on. The other BasePopup input-mode flags,
        // such as aligning to the root or to a view, are ignored here.
        if ((flag & FLAG_KEYBOARD_FORCE_ADJUST) != 0) {
            mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return this;
    }

    public BasePopupWindow setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
        return this;
    }

    /** Shows the content by the popup gravity over the whole window. */
    public void showPopupWindow() {
        // Nothing is animated on showing, whereas BasePopup plays the animation from
        // onCreateShowAnimation or onCreateShowAnimator.
        show(null);
    }

    /** Shows the content right under the anchor view. */
    public void showPopupWindow(View anchor) {
        show(anchor);
    }

    private void show(final View anchor) {
        if (isShowing()) {
            return;
        }
        final View decor = anchor != null ? anchor.getRootView() : decorView();
        if (decor == null) {
            return;
        }
        if (decor.getWindowToken() == null) {
            // Not attached yet: show once the window is there.
            decor.post(new Runnable() {
                @Override
                public void run() {
                    if (decor.getWindowToken() != null) {
                        show(anchor);
                    }
                }
            });
            return;
        }
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) mContentFrame.getLayoutParams();
        FrameLayout.LayoutParams backgroundParams = (FrameLayout.LayoutParams) mBackgroundView.getLayoutParams();
        backgroundParams.topMargin = 0;
        backgroundParams.bottomMargin = 0;
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int anchorBottom = location[1] + anchor.getHeight();
            // Only placement below the anchor is supported here, keeping the horizontal part of
            // the popup gravity. BasePopup also uses the vertical gravity to place the popup above
            // or beside the anchor.
            contentParams.gravity = Gravity.TOP | (mPopupGravity & Gravity.HORIZONTAL_GRAVITY_MASK);
            contentParams.topMargin = anchorBottom;
            // Here any gravity other than NO_GRAVITY dims only the area below the anchor.
            // BasePopup uses the gravity to pick which side of the popup the background is aligned
            // to.
            if (mAlignBackground && mAlignBackgroundGravity != Gravity.NO_GRAVITY) {
                // The dim covers only the part below the anchor.
                backgroundParams.topMargin = anchorBottom;
            }
        } else {
            contentParams.gravity = mPopupGravity;
        }
        mBackgroundView.setLayoutParams(backgroundParams);
        mContentFrame.setLayoutParams(contentParams);
        mPopupWindow.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
    }

    private View decorView() {
        Context context = mContext;
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return ((Activity) context).getWindow().getDecorView();
        }
        return null;
    }

    public void dismiss() {
        if (!isShowing() || mDismissing) {
            return;
        }
        if (mOnDismissListener != null && !mOnDismissListener.onBeforeDismiss()) {
            return;
        }
        Animator animator = onCreateDismissAnimator();
        if (animator == null) {
            mPopupWindow.dismiss();
            return;
        }
        mDismissing = true;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPopupWindow.dismiss();
            }
        });
        animator.start();
    }

    /** Holds the content and keeps it within the maximum height. */
    private static class ContentFrame extends FrameLayout {
        int maxHeight;

        ContentFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (maxHeight > 0) {
                int size = MeasureSpec.getSize(heightMeasureSpec);
                int mode = MeasureSpec.getMode(heightMeasureSpec);
                if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public abstract static class OnDismissListener implements PopupWindow.OnDismissListener {

        /** Returning false keeps the popup open. */
        public boolean onBeforeDismiss() {
            return true;
        }
    }
}
