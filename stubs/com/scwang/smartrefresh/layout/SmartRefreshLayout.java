// Stand-in for SmartRefreshLayout 1.1 (not served): only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view. Pulling the content down past the header height refreshes, pulling it
 * up past the footer height loads more; the listeners do the work and the caller finishes each
 * with finishRefresh / finishLoadMore. The header and footer are plain status texts.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int STATE_NONE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_REFRESH_FINISH = 4;
    private static final int STATE_PULL_UP = 5;
    private static final int STATE_RELEASE_TO_LOAD = 6;
    private static final int STATE_LOADING = 7;
    private static final int STATE_LOAD_FINISH = 8;
    private static final int STATE_BOUNCE = 9;

    private static final float DRAG_RATE = 0.5f;
    private static final int REBOUND_DURATION = 250;

    private View mContent;
    private View mHeader;
    private View mFooter;
    private TextView mHeaderText;
    private TextView mFooterText;
    private final int mHeaderHeight;
    private final int mFooterHeight;
    private final int mTouchSlop;

    private int mState = STATE_NONE;
    private int mSpinner;
    private float mDownY;
    private boolean mDragging;
    private boolean mPullingDown;
    private boolean mTouching;
    private long mOpenTime;
    private ValueAnimator mAnimator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore = false;
    private boolean mEnableAutoLoadMore = true;
    private boolean mEnableHeaderTranslationContent = true;
    private boolean mEnableOverScrollBounce = true;
    private boolean mEnableLoadMoreWhenContentNotFull = true;
    private boolean mEnableOverScrollDrag = false;
    private boolean mNoMoreData = false;
    private boolean mContentAtTop = true;
    private boolean mContentAtBottom = true;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private final ViewTreeObserver.OnScrollChangedListener mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            onContentScrolled();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * density);
        mFooterHeight = (int) (50 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        if (count >= 3) {
            // header, content, footer given by the layout
            mHeader = getChildAt(0);
            mContent = getChildAt(1);
            mFooter = getChildAt(2);
        } else if (count > 0) {
            mContent = getChildAt(0);
        }
        // When the layout gives no header or footer, this stub adds a plain centred status text
        // that only changes its words with the state. The library instead builds animated default
        // header and footer views.
        if (mHeader == null) {
            mHeaderText = createStatusText();
            mHeader = mHeaderText;
            addView(mHeader);
        }
        if (mFooter == null) {
            mFooterText = createStatusText();
            mFooter = mFooterText;
            addView(mFooter);
        }
        updateStatusText();
    }

    private TextView createStatusText() {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(14);
        text.setTextColor(0xff666666);
        return text;
    }

    private void updateStatusText() {
        if (mHeaderText != null) {
            switch (mState) {
                case STATE_RELEASE_TO_REFRESH:
                    mHeaderText.setText("释放立即刷新");
                    break;
                case STATE_REFRESHING:
                    mHeaderText.setText("正在刷新...");
                    break;
                case STATE_REFRESH_FINISH:
                    mHeaderText.setText("刷新完成");
                    break;
                default:
                    mHeaderText.setText("下拉可以刷新");
                    break;
            }
        }
        if (mFooterText != null) {
            if (mNoMoreData) {
                mFooterText.setText("没有更多数据了");
            } else if (mState == STATE_RELEASE_TO_LOAD) {
                mFooterText.setText("释放立即加载");
            } else if (mState == STATE_LOADING) {
                mFooterText.setText("正在加载...");
            } else if (mState == STATE_LOAD_FINISH) {
                mFooterText.setText("加载完成");
            } else {
                mFooterText.setText("上拉加载更多");
            }
        }
    }

    private void setState(int state) {
        mState = state;
        updateStatusText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int contentWidth = 0;
        int contentHeight = 0;
        if (mContent != null) {
            LayoutParams lp = mContent.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
            mContent.measure(childWidthSpec, childHeightSpec);
            contentWidth = mContent.getMeasuredWidth();
            contentHeight = mContent.getMeasuredHeight();
        }
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            innerWidth = contentWidth;
        }
        if (mHeader != null) {
            mHeader.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        }
        if (mFooter != null) {
            mFooter.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mFooterHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height
                        : resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mContent != null) {
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
        }
        if (mHeader != null) {
            mHeader.layout(left, top - mHeader.getMeasuredHeight(), left + mHeader.getMeasuredWidth(), top);
        }
        if (mFooter != null) {
            int bottom = getMeasuredHeight() - getPaddingBottom();
            mFooter.layout(left, bottom, left + mFooter.getMeasuredWidth(), bottom + mFooter.getMeasuredHeight());
        }
        moveSpinner(mSpinner);
    }

    /** Moves header, footer and content by the pulled distance (down positive). */
    private void moveSpinner(int spinner) {
        mSpinner = spinner;
        if (mHeader != null) {
            mHeader.setTranslationY(Math.max(0, spinner));
        }
        if (mFooter != null) {
            mFooter.setTranslationY(Math.min(0, spinner));
        }
        if (mContent != null) {
            boolean moveContent = spinner < 0 || mEnableHeaderTranslationContent || mState == STATE_BOUNCE;
            mContent.setTranslationY(moveContent ? spinner : 0);
        }
    }

    private void animateSpinner(int target, final Runnable end) {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        if (mSpinner == target) {
            mAnimator = null;
            if (end != null) {
                end.run();
            }
            return;
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, target);
        mAnimator.setDuration(REBOUND_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (end != null) {
                    end.run();
                }
            }
        });
        mAnimator.start();
    }

    private boolean isLoadMoreEnabled() {
        return mEnableLoadMore;
    }

    private boolean canPullDown() {
        return (mEnableRefresh || mEnableOverScrollDrag) && mContent != null && !mContent.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        if (mContent == null || mContent.canScrollVertically(1)) {
            return false;
        }
        if (!isLoadMoreEnabled()) {
            return mEnableOverScrollDrag;
        }
        return mEnableLoadMoreWhenContentNotFull || mContent.canScrollVertically(-1) || mEnableOverScrollDrag;
    }

    private boolean canLoadMoreNow() {
        return isLoadMoreEnabled() && !mNoMoreData && mContent != null
                && (mEnableLoadMoreWhenContentNotFull || mContent.canScrollVertically(-1));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * This stub takes over a drag only by intercepting the touch events that pass through it.
     * Unlike the library's layout, it is not a nested-scrolling parent, so scrolling children that
     * use nested scrolling do not hand their overscroll to it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mContent == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return mDragging;
    }

    private void startDragIfPulled(float y) {
        if (mDragging || mState != STATE_NONE) {
            return;
        }
        float dy = y - mDownY;
        if (dy > mTouchSlop && canPullDown()) {
            mDragging = true;
            mPullingDown = true;
            mDownY = y;
        } else if (dy < -mTouchSlop && canPullUp()) {
            mDragging = true;
            mPullingDown = false;
            mDownY = y;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                if (mDragging) {
                    int spinner = (int) ((ev.getY() - mDownY) * DRAG_RATE);
                    if (mPullingDown) {
                        spinner = Math.max(0, spinner);
                        setState(spinner >= mHeaderHeight && mEnableRefresh ? STATE_RELEASE_TO_REFRESH : STATE_PULL_DOWN);
                    } else {
                        spinner = Math.min(0, spinner);
                        setState(-spinner >= mFooterHeight && canLoadMoreNow() ? STATE_RELEASE_TO_LOAD : STATE_PULL_UP);
                    }
                    moveSpinner(spinner);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                }
                return true;
            default:
                return mDragging;
        }
    }

    private void onRelease() {
        if (mState == STATE_RELEASE_TO_REFRESH) {
            startRefresh();
        } else if (mState == STATE_RELEASE_TO_LOAD) {
            startLoadMore();
        } else {
            animateSpinner(0, new Runnable() {
                @Override
                public void run() {
                    setState(STATE_NONE);
                }
            });
        }
    }

    private void startRefresh() {
        setState(STATE_REFRESHING);
        mOpenTime = SystemClock.uptimeMillis();
        animateSpinner(mHeaderHeight, new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_REFRESHING) {
                    return;
                }
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh(SmartRefreshLayout.this);
                } else {
                    // Nobody refreshes: the header closes by itself.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishRefresh();
                        }
                    }, 3000);
                }
            }
        });
    }

    private void startLoadMore() {
        setState(STATE_LOADING);
        mOpenTime = SystemClock.uptimeMillis();
        animateSpinner(-mFooterHeight, new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_LOADING) {
                    return;
                }
                if (mLoadMoreListener != null) {
                    mLoadMoreListener.onLoadMore(SmartRefreshLayout.this);
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishLoadMore();
                        }
                    }, 2000);
                }
            }
        });
    }

    /** Auto load-more and the edge bounce follow the content's own scrolling. */
    private void onContentScrolled() {
        if (mContent == null || mState != STATE_NONE || mDragging) {
            return;
        }
        boolean atTop = !mContent.canScrollVertically(-1);
        boolean atBottom = !mContent.canScrollVertically(1);
        boolean reachedTop = atTop && !mContentAtTop;
        boolean reachedBottom = atBottom && !mContentAtBottom;
        mContentAtTop = atTop;
        mContentAtBottom = atBottom;
        if (reachedBottom && mEnableAutoLoadMore && isLoadMoreEnabled() && !mNoMoreData && mLoadMoreListener != null) {
            startLoadMore();
        } else if (mEnableOverScrollBounce && !mTouching && (reachedTop || reachedBottom)) {
            setState(STATE_BOUNCE);
            int distance = mHeaderHeight / 4;
            animateSpinner(reachedTop ? distance : -distance, new Runnable() {
                @Override
                public void run() {
                    animateSpinner(0, new Runnable() {
                        @Override
                        public void run() {
                            setState(STATE_NONE);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
        mHandler.removeCallbacksAndMessages(null);
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        mEnableHeaderTranslationContent = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        mEnableOverScrollBounce = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        mEnableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        // Setting a listener turns load-more on unless the caller chose it by hand.
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        updateStatusText();
        return this;
    }

    @Override
    public SmartRefreshLayout resetNoMoreData() {
        return setNoMoreData(false);
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        if (mState != STATE_REFRESHING) {
            return this;
        }
        // The header stays open at least 300 ms after it opened, then shows the result briefly.
        long delay = Math.max(0, 300 - (SystemClock.uptimeMillis() - mOpenTime));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_REFRESHING) {
                    return;
                }
                setState(STATE_REFRESH_FINISH);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateSpinner(0, new Runnable() {
                            @Override
                            public void run() {
                                setState(STATE_NONE);
                                mContentAtTop = mContent == null || !mContent.canScrollVertically(-1);
                            }
                        });
                    }
                }, 200);
            }
        }, delay);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(false);
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        return finishLoadMore(true);
    }

    private SmartRefreshLayout finishLoadMore(final boolean noMoreData) {
        if (mState != STATE_LOADING) {
            if (noMoreData) {
                setNoMoreData(true);
            }
            return this;
        }
        long delay = Math.max(0, 300 - (SystemClock.uptimeMillis() - mOpenTime));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_LOADING) {
                    return;
                }
                if (noMoreData) {
                    mNoMoreData = true;
                }
                setState(STATE_LOAD_FINISH);
                // Newly loaded items take the footer's place.
                if (mContent != null && mContent.canScrollVertically(1)) {
                    mContent.scrollBy(0, -mSpinner);
                    moveSpinner(0);
                }
                animateSpinner(0, new Runnable() {
                    @Override
                    public void run() {
                        setState(STATE_NONE);
                        mContentAtBottom = mContent == null || !mContent.canScrollVertically(1);
                    }
                });
            }
        }, delay);
        return this;
    }

    @Override
    public SmartRefreshLayout closeHeaderOrFooter() {
        if (mState == STATE_NONE) {
            return this;
        }
        mHandler.removeCallbacksAndMessages(null);
        animateSpinner(0, new Runnable() {
            @Override
            public void run() {
                setState(STATE_NONE);
            }
        });
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (mState != STATE_NONE || !mEnableRefresh) {
            return false;
        }
        setState(STATE_REFRESHING);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_REFRESHING) {
                    startRefresh();
                }
            }
        }, isAttachedToWindow() ? 0 : 400);
        return true;
    }
}
