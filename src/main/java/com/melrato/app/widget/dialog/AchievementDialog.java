/*
 * Shows an achievement popup with an icon, a title and a body. onCreate inflates the layout and
 * finds the views, and only after that can setIcon and setTextStr fill them, because those fields
 * are null until then. The close button dismisses the dialog and reports the click to the
 * analytics SDK.
 */
package com.melrato.app.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.melrato.app.R;
import com.melrato.app.function.imageloader.glide.GrayscaleTransformation;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.ScreenUtil2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class AchievementDialog extends AlertDialog {
    public View dialogView;
    public Context context;
    public TextView textView1;// 标题
    public TextView textView2;// 内容
    public ImageView iconIv;

    public AchievementDialog(@NonNull Context context) {
        // The context is kept because onCreate later inflates the layout with it and reads the
        // screen size from it.
        super(context, R.style.TransDialog);
        this.context = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_achievement, null);
        iconIv = dialogView.findViewById(R.id.iv_icon);
        textView1 = dialogView.findViewById(R.id.text1);
        textView2 = dialogView.findViewById(R.id.text2);
        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The cast requires the dialog to be built with an Activity context. The width becomes 80%
        // of the screen width, so a 1080 px screen gives 864 px, and the height wraps the content.
        Point point = ScreenUtil2.getScreenSize((Activity) context);

        setContentView(dialogView, new ViewGroup.LayoutParams(
                (int) (point.x * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(@DrawableRes int iconRes, int isPass) {
        // 先设置图片
        if (isPass == 1) {
            Glide.with(getContext())
                    .load(iconRes)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(iconIv);
        } else {
            Glide.with(getContext())
                    .load(iconRes)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .transform(new GrayscaleTransformation(getContext()))
                    .into(iconIv);
        }

        // A resource id of 0 hides the icon view, but the load above is still issued.
        if (iconRes == 0) {
            iconIv.setVisibility(View.GONE);
        } else {
            iconIv.setVisibility(View.VISIBLE);
        }

    }

    public void setTextStr(String text1, String text2) {
        // Both strings are parsed as HTML, so any markup in them is shown as styling and not as
        // plain text.
        textView1.setText(Html.fromHtml(text1));
        textView2.setText(Html.fromHtml(text2));
    }
}
