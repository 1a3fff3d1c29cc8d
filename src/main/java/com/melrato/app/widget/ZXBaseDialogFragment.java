/*
 * A base DialogFragment that skips show while the fragment is already added, so repeated calls do
 * not open a second copy. The one-argument show uses the subclass's simple class name as the tag.
 */
package com.melrato.app.widget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * 应用内 DialogFragment 的基类：已在显示中的对话框不重复 show
 */
public class ZXBaseDialogFragment extends DialogFragment {

    /**
     * 以类名为 tag 显示
     */
    public void show(@NonNull FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // isAdded is true once the fragment is attached to a manager, so a dialog that is already
        // showing returns here.
        if (isAdded()) {
            return;
        }
        super.show(manager, tag);
    }
}
