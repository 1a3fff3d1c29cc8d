/*
 * Base for dialogs that sit at the bottom of the screen at full width. Subclasses supply the
 * content through createContentView and may override the hooks for outside-touch cancel, dim
 * amount, fragment tag and height. onCreate applies the ZXBottomDialog style, and onCreateView
 * configures the dialog and builds the content. onStart runs once the window exists; it anchors
 * the window to the bottom and applies width, height and dim.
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

public abstract class ZXBottomDialog extends ZXBaseDialogFragment {

    public void showDialog(FragmentManager fragmentManager){
        // The fragment tag comes from getDialogTag, so every instance of a subclass uses the same
        // tag unless it overrides it.
        super.show(fragmentManager, getDialogTag());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 调用一下方法设置style
         */
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.ZXBottomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature must be requested before content is attached to the window, which is
        // why this runs before the content view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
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
        lp.gravity = Gravity.BOTTOM;
        /**
         * 调整dialog背景大小
         * */
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Defaults to WRAP_CONTENT, so the dialog is as tall as its content unless getDialogHeight
        // is overridden.
        lp.height = getDialogHeight();
        /**
         * 设置灰度
         */
        lp.dimAmount = getDimAmount();
        // Edits to the attributes reach the window only through this call.
        window.setAttributes(lp);
    }

    /**
     * 创建View
     */
    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container);

    public boolean isCanceledOnTouchOutside() {return true;}

    /**
     * Dim amount runs from 0, no dimming, to 1, fully dark; 0.2 gives a light shade behind the
     * dialog.
     */
    public float getDimAmount() {return 0.2f;}

    public String getDialogTag(){return "zx_bottom_dialog";}

    public int getDialogHeight(){return WindowManager.LayoutParams.WRAP_CONTENT;}
}
