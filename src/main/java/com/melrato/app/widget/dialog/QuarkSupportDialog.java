/*
 * A plain AlertDialog that explains the account balance: its title, numbered message and one
 * acknowledge button are all set in the constructor, so callers only need to show it.
 */
package com.melrato.app.widget.dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * “夸克是什么?”说明：夸克是账户余额，可充值、下单抵扣、退款退还和提现
 */
public class QuarkSupportDialog extends AlertDialog {

    public QuarkSupportDialog(@NonNull Context context) {
        super(context);
        setTitle("夸克是什么?");
        setMessage("夸克是您账户中的余额：\n"
                + "1. 可通过充值获得，1 夸克抵 1 元；\n"
                + "2. 购买课程时可抵扣订单金额；\n"
                + "3. 订单退款时可退还为夸克；\n"
                + "4. 夸克余额可申请提现。");
        setButton(BUTTON_POSITIVE, "知道了", (OnClickListener) null);
    }
}
