/*
 * Builds a centered short toast from a custom layout with a message and an optional icon. One
 * Toast is created on first use and reused after that, with later calls only rebinding its view.
 * showToast does not show anything: the caller must call show on the returned Toast.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import com.melrato.app.R;

/**
 * Description: zhixin toast
 */
public class ZhixinToast {

    public Context context;
    public Toast toast;

    public ZhixinToast(Context context) {
        this.context = context;
    }

    /**
     * 显示提示文字和图标
     *
     * @param msg String
     * @param res int
     * @return Toast
     */
    public Toast showToast(String msg, @DrawableRes int res) {

        // The first call inflates the layout and creates the toast. Later calls reuse that view,
        // so gravity and duration are set only once.
        if (toast == null) {
            View root = LayoutInflater.from(context)
                    .inflate(R.layout.layout_toast, null);
            bindView(root, msg, res);
            toast = new Toast(context);
            toast.setView(root);
            toast.setGravity(Gravity.CENTER, 0, 0);//居中显示
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            View root = toast.getView();
            bindView(root, msg, res);
        }

        return toast;

    }

    private void bindView(View root, String msg, @DrawableRes int res) {
        TextView content = root.findViewById(R.id.content);
        ImageView icon = root.findViewById(R.id.icon);

        // A resource id of 0 hides the icon. Any other id sets it and makes it visible again,
        // undoing an earlier hide. The layout's views are null-checked before use.
        if (res == 0) {
            if (icon != null)
                icon.setVisibility(View.GONE);
        } else {
            if (icon != null) {
                icon.setImageResource(res);
                icon.setVisibility(View.VISIBLE);
            }
        }

        if (content != null)
            content.setText(msg);
    }
}
