/*
 * Centred card that shows an achievement icon, a title and two lines of text, with close and share
 * buttons. onCreate inflates the layout and caches its views, so the setters below work only after
 * the dialog has been shown for the first time. The share button closes the card before it calls
 * the listener set through setShareClickListener.
 */
package com.melrato.app.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.melrato.app.R;

import app.util.ScreenUtil2;

public class ExerciseAchieveDialog extends AlertDialog {
    public View dialogView;
    public ImageView iconIv;
    public TextView titleTv;
    public TextView contentTv1;
    public TextView contentTv2;
    public Button shareBtn;
    public Context context;

    public View.OnClickListener shareClickListener;

    public ExerciseAchieveDialog(@NonNull Context context) {
        super(context, R.style.TransDialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_exercise_achieve, null);
        iconIv = dialogView.findViewById(R.id.iv_icon);
        titleTv = dialogView.findViewById(R.id.tv_title);
        contentTv1 = dialogView.findViewById(R.id.tv_content1);
        contentTv2 = dialogView.findViewById(R.id.tv_content2);
        shareBtn = dialogView.findViewById(R.id.btn_share);
        View closeBtn = dialogView.findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, so the listener runs while the card is already closing.
                // With no listener set, the button only closes the card.
                dismiss();
                if (shareClickListener != null) {
                    shareClickListener.onClick(v);
                }
            }
        });
        // The context must be an Activity for this cast. The card takes 80% of the screen width,
        // so a 1080 px screen gives (int) 864.0 = 864 px, and the height wraps the content.
        Point point = ScreenUtil2.getScreenSize((Activity) context);
        setContentView(dialogView, new ViewGroup.LayoutParams((int) (point.x * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setIcon(int iconId) {
        // A zero resource id is ignored, which leaves the icon defined by the layout in place.
        if (iconId == 0) {
            return;
        }
        iconIv.setImageResource(iconId);
    }

    /**
     * Overloads AlertDialog.setTitle(CharSequence). A String argument selects this version, which
     * writes to the layout's own title view.
     */
    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setContent1(String content1) {
        contentTv1.setText(content1);
    }

    public void setContent2(String content2) {
        contentTv2.setText(content2);
    }

    public void setShareClickListener(View.OnClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }
}
