/*
 * Builds a bottom sheet entirely in code: an info line, a payment-method picker, and a row with
 * cancel and pay buttons. Callers write values into a Bundle through the putXxxArgument methods,
 * which also install that Bundle as the arguments. createContentView reads those values back,
 * using defaults for anything missing. The method chosen in the picker is kept in payType and
 * passed to OnPayListener.onPay. If no listener is set, either button simply dismisses the sheet.
 */
package com.melrato.app.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.widget.PaymentMethodView;
import com.melrato.app.widget.ZXBottomDialog;
import com.melrato.app.widget.button.StateButton;

import java.io.Serializable;

import app.util.ThemeColorUtil;

/**
 * 底部支付弹窗：显示待付金额，选择支付方式后“支付”回调 {@link OnPayListener#onPay}，“取消”回调 onCancel。
 * 参数通过 putXxxArgument 写入 Bundle 并设为 arguments，需在 show 之前调用
 */
public class PayDialog extends ZXBottomDialog {

    /**
     * Keys shared by the put methods and createContentView; renaming one side without the other
     * makes the view fall back to its defaults.
     */
    private static final String ARG_INFO = "pay_info";
    private static final String ARG_PRODUCT_TYPE = "product_type";
    private static final String ARG_PAY_NAME = "pay_button_name";
    private static final String ARG_CANCEL_NAME = "cancel_button_name";

    private OnPayListener listener;
    /**
     * Written only by the picker callback and stays 0 until a method is checked, which the pay
     * button cannot send because it starts disabled.
     */
    private int payType;

    /**
     * Each put method stores into the given Bundle and then sets it as arguments, so reusing one
     * Bundle accumulates values, while a fresh Bundle on a later call replaces the earlier
     * arguments.
     */
    public void putInfoArgument(Bundle bundle, String info) {
        bundle.putString(ARG_INFO, info);
        setArguments(bundle);
    }

    /**
     * 订单的商品类型，随参数保存
     */
    public void putProductTypeArgument(Bundle bundle, Serializable productType) {
        // Stored as Serializable so it can travel in the arguments Bundle with the other values.
        bundle.putSerializable(ARG_PRODUCT_TYPE, productType);
        setArguments(bundle);
    }

    /**
     * Bundle.getString with a default also returns the default for an explicit null, so passing
     * null for either name keeps that button's built-in label.
     */
    public void putButtonNamesArgument(Bundle bundle, String payName, String cancelName) {
        bundle.putString(ARG_PAY_NAME, payName);
        bundle.putString(ARG_CANCEL_NAME, cancelName);
        setArguments(bundle);
    }

    public void setListener(OnPayListener listener) {
        this.listener = listener;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // With no arguments, an empty Bundle makes every lookup below return its default, e.g. an
        // empty info line.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final Context context = inflater.getContext();
        // 16dp in pixels: at density 3.0 the padding is 48px, and each button gets 24px of inner
        // margin.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(0, padding, 0, padding);

        TextView infoView = new TextView(context);
        infoView.setGravity(Gravity.CENTER);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        infoView.setTextColor(ThemeColorUtil.getTextColorTitle(context));
        infoView.setText(args.getString(ARG_INFO, ""));
        root.addView(infoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        PaymentMethodView methodView = new PaymentMethodView(context);
        root.addView(methodView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(padding, padding, padding, 0);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        StateButton cancelButton = new StateButton(context);
        cancelButton.setText(args.getString(ARG_CANCEL_NAME, "取消"));
        cancelButton.setNormalBackgroundColor(ThemeColorUtil.getBorderColor(context));
        cancelButton.setPressedBackgroundColor(ThemeColorUtil.getDisabledColor(context));
        cancelButton.setNormalTextColor(ThemeColorUtil.getTextColorSecond(context));
        cancelButton.setPressedTextColor(ThemeColorUtil.getTextColorSecond(context));
        // Width 0 with weight 1 on both buttons splits the row evenly; the two half-padding
        // margins together make one full padding gap between them.
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        cancelLp.rightMargin = padding / 2;
        buttons.addView(cancelButton, cancelLp);

        final StateButton payButton = new StateButton(context);
        payButton.setText(args.getString(ARG_PAY_NAME, "支付"));
        // 选择支付方式之前不可点
        payButton.setEnabled(false);
        LinearLayout.LayoutParams payLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        payLp.leftMargin = padding / 2;
        buttons.addView(payButton, payLp);

        // Each check overwrites payType and unlocks the pay button, so the button sends whichever
        // method was checked last.
        methodView.setCheckCallBack(new PaymentMethodView.PaymentMethodCheckListener() {
            @Override
            public void onMethodChecked(int checkedType) {
                payType = checkedType;
                payButton.setEnabled(true);
            }
        });
        // When a listener is set, the sheet is not dismissed here; closing it is up to the
        // listener.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPay(v, payType);
                } else {
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(v);
                } else {
                    dismiss();
                }
            }
        });
        return root;
    }

    @Override
    public String getDialogTag() {
        return "pay_dialog";
    }

    /**
     * Receives the two button actions; type is the last value reported by PaymentMethodView.
     */
    public interface OnPayListener {
        /**
         * @param type 支付方式：1 微信，2 支付宝，3 支付宝扫码，4 微信扫码
         */
        void onPay(View v, int type);

        void onCancel(View v);
    }
}
