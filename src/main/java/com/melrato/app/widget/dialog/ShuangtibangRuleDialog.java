/*
 * Shows a rule notice in a dialog with the TransDialog style, sized to 90% of the screen width and
 * wrapped in height. The close icon and the confirm button both only dismiss it and record the
 * click for analytics.
 */
package com.melrato.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.ScreenUtil2;

/**
 * 双题榜规则弹窗
 */
public class ShuangtibangRuleDialog extends Dialog {

    public ShuangtibangRuleDialog(@NonNull Context context) {
        super(context, R.style.TransDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the root's own layout params are dropped and the size passed
        // to setContentView below applies instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_shuatibang_rule_dialog, null);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ShuangtibangRuleDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ShuangtibangRuleDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        Point point = ScreenUtil2.getScreenSize(getContext());
        // On a 1080 px wide screen the content is (int)(1080 * 0.9) = 972 px wide.
        setContentView(view, new ViewGroup.LayoutParams((int) (point.x * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
