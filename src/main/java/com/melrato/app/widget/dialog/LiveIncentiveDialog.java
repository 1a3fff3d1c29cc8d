/*
 * A popup whose only view is a rounded, translucent dark TextView built in code, showing a reward
 * title with the amount on a second line. setContent fills in the text and restarts a 3-second
 * timer, posted on that TextView, that dismisses the popup. Tapping the text dismisses it at once.
 */
package com.melrato.app.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import razerdp.basepopup.BasePopupWindow;

/**
 * 直播间老师发放质子奖励时的提示弹窗：显示奖励标题和“质子 +N”，显示 3 秒后自动关闭，点击也可关闭
 */
public class LiveIncentiveDialog extends BasePopupWindow {

    private static final long SHOW_DURATION = 3000;

    /**
     * Using one Runnable instance lets removeCallbacks cancel exactly the pending dismiss.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public LiveIncentiveDialog(Context context) {
        super(context);
        // The TextView is found through the android.R.id.text1 id assigned in onCreateContentView;
        // setContent finds it the same way.
        findViewById(android.R.id.text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        textView.setId(android.R.id.text1);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Adds 6dp between the title line and the reward line.
        textView.setLineSpacing(6 * density, 1f);
        int padding = (int) (20 * density);
        textView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // An alpha of 0xcc is 204 of 255, about 80% opaque black.
        background.setColor(0xcc000000);
        background.setCornerRadius(8 * density);
        textView.setBackground(background);
        return textView;
    }

    /**
     * @param title  奖励标题
     * @param number 奖励的质子数
     */
    public void setContent(String title, int number) {
        TextView textView = findViewById(android.R.id.text1);
        // The number follows a fixed label with a plus sign, so 5 ends the second line with "+5".
        textView.setText(title + "\n质子  +" + number);
        // 每次设置内容都重新计时
        textView.removeCallbacks(dismissTask);
        textView.postDelayed(dismissTask, SHOW_DURATION);
    }
}
