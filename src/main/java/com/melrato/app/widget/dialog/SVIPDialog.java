/*
 * Shows a popup that plays svip.svga once parsing completes, then closes itself two seconds after
 * the animation finishes. On close, the dismiss animator shrinks the content to 20 percent, fades
 * it out and moves it toward (endX, endY). The parser is created and started in the constructor,
 * so swapping it through setParser afterwards does not restart or change the animation.
 */
package com.melrato.app.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Path;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.melrato.app.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;

import app.util.DensityUtils;
import app.util.DeviceUtils;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;

import kotlin.NotImplementedError;

import razerdp.basepopup.BasePopupWindow;

public final class SVIPDialog extends BasePopupWindow {
    public SVGAImageView svgaImageView;
    public SVGAParser parser;

    public SVIPDialog(Context context) {
        super(context);

        // This local shadows the field. The parse callback reads the field, which is assigned on
        // the next line, before parsing starts.
        SVGAImageView svgaImageView = (SVGAImageView) findViewById(R.id.svg_svip);
        this.svgaImageView = svgaImageView;

        parser = new SVGAParser(context);
        // The animation starts only once the file is parsed and wrapped in a drawable.
        parser.parse("svip.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                SVIPDialog.this.svgaImageView.setImageDrawable(drawable);
                SVIPDialog.this.svgaImageView.startAnimation();
            }

            @Override
            public void onError() {
                throw new NotImplementedError("An operation is not implemented: " +
                        "Not yet implemented");
            }
        });
        svgaImageView.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                // close the popup two seconds after the animation finished
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        SVIPDialog.this.dismiss();
                    }
                },2000);
            }

            @Override
            public void onStep(int frame, double percentage) {

            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onPause() {

            }

        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_svip);
    }

    @Override
    public Animator onCreateDismissAnimator() {

        // Each offset is half the screen size minus a fixed dp inset. For example, with a width of
        // 1080 and dp2px(30f) returning 90, endX is 450.
        float endX = (DeviceUtils.getScreenWidth() / 2 - DensityUtils.dp2px(30f))*1.0f;
        float endY = (DeviceUtils.getScreenHeight() / 2 - DensityUtils.dp2px(150f))*1.0f;
        ObjectAnimator translation = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Path path = new Path();
            path.arcTo(0,0,1000,1000,270,-180,true);
            // A quadratic curve from the origin, bent by the control point (-600, 200), ending at
            // (endX, endY).
            Path p = new Path();
            p.moveTo(0f,0f);
            p.quadTo(-600f,200,endX,endY);
            // This overload drives the x and y properties together from the path's coordinates,
            // which needs API 21.
            translation = ObjectAnimator.ofFloat(getDisplayAnimateView(), "x", "y", p);
        }
        // These straight-line translations are played only below API 21; on newer versions they
        // are built but unused.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(getDisplayAnimateView(), View.TRANSLATION_X, endX);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(getDisplayAnimateView(), View.TRANSLATION_Y, endY);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(getDisplayAnimateView(), View.SCALE_X, 1, 0.2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(getDisplayAnimateView(), View.SCALE_Y, 1, 0.2f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(getDisplayAnimateView(), View.ALPHA, 1, 0f);
        if (translation != null) {
            translation.setDuration(2000);
        }
        translationX.setDuration(2000);
        translationY.setDuration(2000);
        // Scaling takes one second, so the content reaches 20 percent halfway through the
        // two-second move and fade.
        scaleX.setDuration(1000);
        scaleY.setDuration(1000);
        alpha.setDuration(2000);
        AnimatorSet animatorSet = new AnimatorSet();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            animatorSet.playTogether(scaleX, scaleY,translation,alpha);
        }else{
            animatorSet.playTogether(scaleX, scaleY,translationX, translationY, alpha);
        }

        // This listener does nothing on any animation event.
        animatorSet.addListener(new SVIPAnimatorListener());

        return animatorSet;
    }

    public final SVGAParser getParser() {
        return this.parser;
    }

    public final void setParser(SVGAParser parser) {
        this.parser = parser;
    }
}
