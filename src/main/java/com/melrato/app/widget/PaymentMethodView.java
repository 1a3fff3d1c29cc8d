/*
 * Builds a vertical list of payment-method rows, one per entry in NAMES, each with a label and a
 * radio button, and makes the rows act as one single-choice group. Tapping a row calls check with
 * that row's type, which is its index plus one. check updates every radio button and calls the
 * listener only when the selection changes. No row is selected until check is first called.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式单选列表：1 微信，2 支付宝，3 支付宝扫码，4 微信扫码。选中一项后回调其编号
 */
public class PaymentMethodView extends LinearLayout {

    public static final int TYPE_WX = 1;
    public static final int TYPE_ALIPAY = 2;
    public static final int TYPE_ALIPAY_QR = 3;
    public static final int TYPE_WX_QR = 4;

    /**
     * Order matters: the name at index i is shown for type i + 1, so it must line up with the
     * TYPE_ constants.
     */
    private static final String[] NAMES = {"微信支付", "支付宝支付", "支付宝扫码支付", "微信扫码支付"};

    private final List<RadioButton> radioButtons = new ArrayList<>();
    private PaymentMethodCheckListener checkListener;
    /**
     * 0 means nothing is selected yet, because valid types start at 1.
     */
    private int checkedType;

    public PaymentMethodView(Context context) {
        this(context, null);
    }

    public PaymentMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < NAMES.length; i++) {
            // Each row keeps its own final copy of the type for its click listener.
            final int type = i + 1;
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Rows get 16dp of horizontal padding and 8dp of vertical padding.
            row.setPadding(padding, padding / 2, padding, padding / 2);

            TextView nameView = new TextView(context);
            nameView.setText(NAMES[i]);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Zero width with weight 1 gives the label all the space left over, which pushes the
            // radio button to the right edge.
            row.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            RadioButton radioButton = new RadioButton(context);
            // The radio button takes neither clicks nor focus, so taps go to the row's listener
            // and only check changes the button's state.
            radioButton.setClickable(false);
            radioButton.setFocusable(false);
            row.addView(radioButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            radioButtons.add(radioButton);

            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    check(type);
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 选中某种支付方式，只在选中项改变时回调
     */
    public void check(int type) {
        // Types out of range are ignored, and so is checking the type already selected, so no
        // duplicate callback fires; check(5) and a second check(2) both return at once.
        if (type < TYPE_WX || type > TYPE_WX_QR || type == checkedType) {
            return;
        }
        checkedType = type;
        for (int i = 0; i < radioButtons.size(); i++) {
            // Exactly one button ends up checked: for type 3, index 2 is checked and every other
            // button is cleared.
            radioButtons.get(i).setChecked(i == type - 1);
        }
        if (checkListener != null) {
            // The listener is called after the buttons are updated.
            checkListener.onMethodChecked(type);
        }
    }

    public void setCheckCallBack(PaymentMethodCheckListener listener) {
        // Setting a listener does not report the current selection; only later changes are
        // delivered.
        this.checkListener = listener;
    }

    public interface PaymentMethodCheckListener {
        void onMethodChecked(int checkedType);
    }
}
