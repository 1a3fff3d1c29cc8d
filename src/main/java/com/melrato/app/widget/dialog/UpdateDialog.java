/*
 * An app-update prompt built on AlertDialog with a title, a scrollable message, an update button
 * and a "not now" text. Its views are only created in onCreate, which the framework calls when the
 * dialog is first shown, so the chained text setters must run after that. Both buttons hand the
 * dialog to optional callbacks and do not dismiss it themselves, so closing it is up to the
 * callbacks. After the first layout, the message area is capped at 250dp.
 */
package com.melrato.app.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.melrato.app.R;

import app.util.DensityUtils;
import app.util.ScreenUtil2;

public class UpdateDialog extends AlertDialog {
    public TextView titleView;
    public TextView contentView;
    public TextView notNowTv;
    public ScrollView scrollView;
    public Button updateBtn;
    public View dialogView;

    public Context context;
    public OnCancelListener onCancelClickListener;
    public OnUpdateListener onUpdateClickListener;

    /**
     * Uses the TransDialog style. The context is kept for inflation and for the screen-width cast
     * in onCreate.
     */
    public UpdateDialog(@NonNull Context context) {
        super(context, R.style.TransDialog);
        this.context = context;
    }

    public interface OnCancelListener {
        void onCancelClick(Dialog dialog);
    }

    public interface OnUpdateListener {
        void onUpdateClick(Dialog dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);

        scrollView = dialogView.findViewById(R.id.scroll_view);
        // Runs after layout, once the real height is known. For example, at a density of 3 the
        // 250dp cap is 750px, so a scroll view measuring 900px is fixed at 750px, while one
        // measuring 400px gets WRAP_CONTENT. Both branches remove the listener, so the check runs
        // only once.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 250dp limit
                if (scrollView.getHeight() > DensityUtils.dp2px(context, 250.0F)) {
                    ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                    params.height = DensityUtils.dp2px(context, 250.0F);
                    scrollView.setLayoutParams(params);
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    scrollView.setLayoutParams(params);
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        titleView = dialogView.findViewById(R.id.title);
        contentView = dialogView.findViewById(R.id.content);
        updateBtn = dialogView.findViewById(R.id.btn_confirm);
        notNowTv = dialogView.findViewById(R.id.tv_cancel);

        // The callback gets this dialog so it can dismiss it. With no callback set, the tap does
        // nothing.
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onUpdateClickListener != null) {
                    onUpdateClickListener.onUpdateClick(UpdateDialog.this);
                }
            }
        });

        notNowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCancelClickListener != null) {
                    onCancelClickListener.onCancelClick(UpdateDialog.this);
                }
            }
        });

        // The width is 80% of the screen's x size. The context passed to the constructor must be
        // an Activity.
        setContentView(dialogView, new ViewGroup.LayoutParams((int) (ScreenUtil2.getScreenSize((Activity) context).x * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * titleView is null until onCreate has run, so calling this before the dialog is first shown
     * throws a NullPointerException. The same holds for setCancelText and setContent.
     */
    public UpdateDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public UpdateDialog setCancelText(String text) {
        notNowTv.setText(text);
        return this;
    }

    public UpdateDialog setContent(String content) {
        contentView.setText(content);
        return this;
    }

    public UpdateDialog setOnCancelClickListener(OnCancelListener cancelClickListener) {
        onCancelClickListener = cancelClickListener;
        return this;
    }

    public UpdateDialog setOnUpdateClickListener(OnUpdateListener updateClickListener) {
        onUpdateClickListener = updateClickListener;
        return this;
    }
}
