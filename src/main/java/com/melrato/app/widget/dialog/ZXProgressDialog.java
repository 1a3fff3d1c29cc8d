/*
 * A small loading dialog, styled by ZXProgressDialog, that shows a fixed layout in an 85dp square.
 * The back key closes it but a tap outside does not.
 */
package com.melrato.app.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.melrato.app.R;

import app.util.DensityUtils;

public class ZXProgressDialog extends AlertDialog {
    public ZXProgressDialog(@NonNull Context context) {
        super(context, R.style.ZXProgressDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setCanceledOnTouchOutside(false);
        final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_zx_progress_dialog, null);
        // Both sides are converted from 85dp to pixels for the current density.
        setContentView(rootView, new LinearLayout.LayoutParams(DensityUtils.dp2px(getContext(), 85.0F), DensityUtils.dp2px(getContext(), 85.0F)));
    }
}
