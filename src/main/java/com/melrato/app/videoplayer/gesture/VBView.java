/*
 * Volume and brightness overlay view: each constructor inflates its layout into this LinearLayout
 * and keeps the icon and text views, which the two setters update; the gesture controller shows it
 * with a volume or brightness icon and a percentage.
 */
package com.melrato.app.videoplayer.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.melrato.app.R;

public class VBView extends LinearLayout {

    public ImageView iconIv;
    public TextView textView;

    public VBView(Context context) {
        super(context);
        init(context);
    }

    public VBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VBView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from every constructor after super, so iconIv and textView are set before any setter
     * runs.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_volume_brightness, this);
        iconIv = findViewById(R.id.icon);
        textView = findViewById(R.id.text);
    }

    public void setIcon(@DrawableRes int res) {
        iconIv.setImageResource(res);
    }

    public void setText(String s) {
        textView.setText(s);
    }
}
