/*
 * A promotional dialog at 90% of screen width with a close icon and a confirm button. Confirm
 * dismisses the dialog and then opens YearEndAty.
 */
package com.melrato.app.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.melrato.app.R;
import com.melrato.app.activity.user.year_end.YearEndAty;

import app.util.ScreenUtil2;

public class YearEndDialog extends AlertDialog {
    public View dialogView;

    public Context context;

    public YearEndDialog(@NonNull Context context) {
        super(context, R.style.TransDialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key closes the dialog but a tap outside it does not. The background behind it
        // is dimmed to 0.8.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        getWindow().setDimAmount(0.8f);

        dialogView = LayoutInflater.from(context).inflate(R.layout.layout_year_end_dialog, null);
        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialogView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then starts the activity using the dialog's own context.
                dismiss();
                YearEndAty.start(getContext());
            }
        });

        // The context must be an Activity for this screen-size cast.
        setContentView(dialogView, new ViewGroup.LayoutParams((int) (ScreenUtil2.getScreenSize((Activity) context).x * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
