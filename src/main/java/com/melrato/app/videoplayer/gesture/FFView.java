/*
 * Seek overlay view: each constructor inflates the quick-forward layout into this LinearLayout and
 * keeps its icon and two text views, which the setters update. The gesture controller sets a
 * forward or back icon, the new position over the duration, and a signed change in seconds.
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

public class FFView extends LinearLayout {

    public ImageView iconIv;
    public TextView timeTv;
    public TextView timeChangeTv;

    public FFView(Context context) {
        super(context);
        init(context);
    }

    public FFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this after super, so the child references are set however the view
     * is built. Passing this as root attaches the inflated children directly to this layout.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_quick_forward, this);
        iconIv = findViewById(R.id.icon);
        timeTv = findViewById(R.id.tv_time);
        timeChangeTv = findViewById(R.id.tv_time_change);
    }

    public void setIcon(@DrawableRes int res) {
        iconIv.setImageResource(res);
    }

    public void setTime(String time) {
        timeTv.setText(time);
    }

    public void setTimeChange(String timeChange) {
        timeChangeTv.setText(timeChange);
    }
}
