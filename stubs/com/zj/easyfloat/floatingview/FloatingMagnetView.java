// Stand-in for EasyFloat's FloatingMagnetView (not served): only the members this app calls.
package com.zj.easyfloat.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A floating view that follows the finger while dragged and, when let go, moves to the nearer
 * left or right edge of its parent.
 */
public class FloatingMagnetView extends FrameLayout {
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                break;
            case MotionEvent.ACTION_MOVE:
                setX(downX + event.getRawX() - downRawX);
                setY(downY + event.getRawY() - downRawY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveToEdge();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /** Moves to the nearer side edge of the parent, keeping the height inside it. */
    public void moveToEdge() {
        if (!(getParent() instanceof View)) {
            return;
        }
        View parent = (View) getParent();
        float maxX = Math.max(0, parent.getWidth() - getWidth());
        float maxY = Math.max(0, parent.getHeight() - getHeight());
        float x = getX() + getWidth() / 2f < parent.getWidth() / 2f ? 0 : maxX;
        float y = Math.min(Math.max(getY(), 0), maxY);
        animate().x(x).y(y).setDuration(200).start();
    }
}
