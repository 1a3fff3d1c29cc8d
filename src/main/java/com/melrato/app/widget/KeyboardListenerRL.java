/*
 * Detects the soft keyboard by watching how this layout's bottom edge moves between layout passes.
 * The largest bottom seen counts as the full height. A smaller bottom reports STATE_OPEN, and a
 * later return to the full height reports STATE_CLOSE, both through the single registered
 * listener.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardListenerRL extends RelativeLayout {

    /**
     * Must be set before the first layout pass, or the STATE_INIT call is missed.
     */
    public OnKeyboardStateListener stateListener;

    public final static byte STATE_INIT = -1;
    public final static byte STATE_CLOSE = -2;
    public final static byte STATE_OPEN = -3;

    /**
     * Largest bottom coordinate seen so far; it only grows.
     */
    public int maxHeight;
    public boolean layoutDone = false;

    public boolean keyboardShown = false;

    public KeyboardListenerRL(Context context) {
        super(context);
    }

    public KeyboardListenerRL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenerRL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 键盘状态监听: 初始化不作处理(在View加载完成时调用onStateChanged(STATE_INIT)); 在布局从高变小时认为键盘被打开; 在布局变大时认为键盘被关闭
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!layoutDone) {
            layoutDone = true;
            maxHeight = b;
            // 初始化
            if (stateListener != null) {
                stateListener.onStateChanged(STATE_INIT);
            }
        } else {
            // 取最大高度判断键盘是否打开
            maxHeight = maxHeight < b ? b : maxHeight;
        }

        // 键盘从打开到关闭时会回调两次
        // 第一次 maxHeight > b  认为时键盘打开
        if (layoutDone && maxHeight > b) {
            // Reached whenever b is below maxHeight: with maxHeight 1800 and b 1000, STATE_OPEN
            // fires, and fires again on each later pass while b stays lower.
            keyboardShown = true;
            if (stateListener != null) {
                stateListener.onStateChanged(STATE_OPEN);
            }
        }
        // 第二次 maxHeight == b 认为键盘是由打开变为关闭
        if (layoutDone && keyboardShown && maxHeight == b) {
            // Reached only after an open, once b is back at maxHeight, so the first pass, where b
            // equals maxHeight, sends STATE_INIT alone.
            keyboardShown = false;
            if (stateListener != null) {
                stateListener.onStateChanged(STATE_CLOSE);
            }
        }
    }

    public void setOnKeyboardStateChangedListener(OnKeyboardStateListener keyboardStateListener) {
        this.stateListener = keyboardStateListener;
    }


    public interface OnKeyboardStateListener {
        void onStateChanged(int stateCode);
    }
}
