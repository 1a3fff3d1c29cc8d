/*
 * A no-op Animator.AnimatorListener: each of its four callbacks is empty, so attaching it leaves
 * an animation's behaviour unchanged.
 */
package com.melrato.app.widget.dialog;

import android.animation.Animator;

public final class SVIPAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
