/*
 * Bottom-anchored dialog base using the ZXBottomFullDialog style. Subclasses build the content
 * through createContentView, and onStart anchors the window to the bottom and applies the dim
 * amount. Unlike ZXBottomDialog it sets neither width nor height on the window and offers no
 * height hook, so the window keeps whatever size the style and content give it.
 */
package com.melrato.app.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melrato.app.R;

public abstract class ZXBottomFullDialog extends ZXBaseDialogFragment {

    public void showDialog(FragmentManager fragmentManager){
        super.show(fragmentManager, getDialogTag());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 调用一下方法设置style
         */
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.ZXBottomFullDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Applies the overridable outside-touch rule before the content is built; the default is
        // true.
        getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        return createContentView(inflater,container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        /**
         * 设置边缘背景半透明
         * */
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only gravity and dim are changed here; width and height keep the window's existing
        // values.
        lp.gravity = Gravity.BOTTOM;
        /**
         * 设置灰度
         */
        lp.dimAmount = getDimAmount();
        window.setAttributes(lp);
    }

    /**
     * 创建View
     */
    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container);

    public boolean isCanceledOnTouchOutside() {return true;}

    /**
     * Same 0.2 default dim as ZXBottomDialog.
     */
    public float getDimAmount() {return 0.2f;}

    public String getDialogTag(){return "zx_bottom_full_dialog";}
}
