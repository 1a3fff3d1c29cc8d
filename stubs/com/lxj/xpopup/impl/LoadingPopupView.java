// Stand-in for XPopup 2.x (not served): only the members this app calls.
package com.lxj.xpopup.impl;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner in a dark rounded box, shown over the whole activity. A tap beside the box closes it.
 */
public class LoadingPopupView extends FrameLayout {

    /**
     * Unlike XPopup's loading popup, this one has no title text.
     */
    public LoadingPopupView(Context context, boolean hasShadowBg) {
        super(context);
        setBackgroundColor(hasShadowBg ? Color.parseColor("#7F000000") : Color.TRANSPARENT);
        float density = context.getResources().getDisplayMetrics().density;
        int boxSize = (int) (90 * density);
        FrameLayout box = new FrameLayout(context);
        GradientDrawable boxBackground = new GradientDrawable();
        boxBackground.setColor(Color.parseColor("#CF000000"));
        boxBackground.setCornerRadius(10 * density);
        box.setBackground(boxBackground);
        box.setClickable(true);
        ProgressBar progressBar = new ProgressBar(context);
        box.addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(box, new LayoutParams(boxSize, boxSize, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private ViewGroup decorView() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (ViewGroup) ((Activity) context).getWindow().getDecorView();
        }
        return null;
    }

    /**
     * The popup is added to the decor view at once, with no animation, where XPopup animates it
     * in. With a context that does not lead to an Activity, nothing is shown.
     */
    public LoadingPopupView show() {
        if (getParent() != null) {
            return this;
        }
        ViewGroup decor = decorView();
        if (decor != null) {
            decor.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
