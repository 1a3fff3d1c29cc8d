/*
 * A bottom sheet built on DialogPlus that asks the user to confirm a paid unlock. The layout is
 * inflated and its views are found in the constructor, so the chained setters can fill the title,
 * subtitle and icon before show(). setType picks a preset title string and icon for one of two
 * type constants. show() wraps rootView in a new DialogPlus, where the close view only dismisses
 * and the confirm button dismisses and then notifies the listener.
 */
package com.melrato.app.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.melrato.app.R;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UnLockDialog {
    /**
     * 解锁付费
     */
    public static final int TYPE_UNLOCK = 1;
    /**
     * 答题付费
     */
    public static final int TYPE_ANSWER_PAY = 2;

    /**
     * Retained only in source, so it marks the expected int values for setType but is not checked
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UnlockType {
    }

    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
    public View rootView;

    public Context context;
    public OnUnlockConfirmListener listener;

    public UnLockDialog(Context context) {
        this.context = context;
        initViews();
    }

    public UnLockDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public UnLockDialog setListener(OnUnlockConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Any value other than TYPE_UNLOCK or TYPE_ANSWER_PAY matches no case, so the title and icon
     * stay as they were.
     */
    public UnLockDialog setType(@UnlockType int type) {
        switch (type) {
            case TYPE_UNLOCK:
                setTitle(context.getString(R.string.unlock_title_1));
                setIconRes(R.drawable.icon_popup_unlock_pay);
                break;
            case TYPE_ANSWER_PAY:
                setTitle(context.getString(R.string.unlock_title_2));
                setIconRes(R.drawable.icon_popup_answer_pay);
                break;
        }
        return this;
    }

    public UnLockDialog setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        return this;
    }

    public UnLockDialog setIconRes(@DrawableRes int res) {
        iconView.setImageResource(res);
        return this;
    }


    /**
     * The sheet is cancelable and anchored at the bottom of the screen. Its content is the
     * rootView created in the constructor.
     */
    public void show() {
        DialogPlus.newDialog(context)
            .setContentHolder(new ViewHolder(rootView))
            .setCancelable(true)
            .setGravity(Gravity.BOTTOM).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(DialogPlus bottomSheet, View itemView) {
                // Clicks are dispatched by view id. Confirm dismisses the sheet before calling the
                // listener, and a null listener makes confirm only dismiss. Ids other than
                // iv_close and btn_confirm are ignored.
                switch (itemView.getId()) {
                    case R.id.iv_close:
                        bottomSheet.dismiss();
                        break;
                    case R.id.btn_confirm:
                        bottomSheet.dismiss();
                        if (listener != null) {
                            listener.onClick(itemView);
                        }
                }
            }
        }).
            create().show();
    }

    private void initViews() {
        // Inflated with no parent, so the layout's root layout params come from whichever
        // container DialogPlus places it in.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_unlock, null);
        titleView = rootView.findViewById(R.id.tv_title);
        subtitleView = rootView.findViewById(R.id.tv_subtitle);
        iconView = rootView.findViewById(R.id.iv_icon);
    }

    public interface OnUnlockConfirmListener {
        void onClick(View view);
    }
}
