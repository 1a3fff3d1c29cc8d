/*
 * A loading indicator built as a DialogFragment. onCreate sets a no-title style, onCreateView
 * inflates the spinner layout, and onStart sizes the window to a fixed square. The dismiss
 * overrides do nothing for a fragment that is not added.
 */
package com.melrato.app.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melrato.app.R;
import com.melrato.app.widget.ZXBaseDialogFragment;

import app.util.DensityUtils;

/**
 * DialogFragment 版的加载框（同 {@link ZXProgressDialog} 的样式和布局），随宿主重建，不会泄漏窗口
 */
public class ZXProgressFragDialog extends ZXBaseDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style must be in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ZXProgressDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 返回键可取消，点击外部不取消
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.layout_zx_progress_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // 固定 85dp 的方块
            int size = DensityUtils.dp2px(getContext(), 85.0F);
            // Square in pixels: at density 2.0 the window is 170×170. It is sized in onStart
            // because the dialog window exists by then.
            window.setLayout(size, size);
        }
    }

    /**
     * 未显示（未添加到 FragmentManager）时忽略
     */
    @Override
    public void dismiss() {
        // Calls made before show or after removal are ignored, so callers may dismiss without
        // tracking state.
        if (isAdded()) {
            super.dismiss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (isAdded()) {
            super.dismissAllowingStateLoss();
        }
    }
}
