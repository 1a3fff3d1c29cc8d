/*
 * Implements the excercise_activity_homework binding with eleven id'd views and no variables. The
 * static table maps each id to a slot in a 12-entry array, slot 0 being the root RelativeLayout;
 * mapBindings fills the array and the private constructor casts each slot into the base-class
 * fields. One dirty-flag word tracks pending work: invalidateAll sets it and requests a rebind,
 * executeBindings resets it, hasPendingBindings reads it.
 */
package com.melrato.exercise.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melrato.exercise.R;

public class ExcerciseActivityHomeworkBindingImpl extends ExcerciseActivityHomeworkBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each slot number here must equal the index the private constructor reads for that view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_layout, 1);
        sViewsWithIds.put(R.id.homework_title_text, 2);
        sViewsWithIds.put(R.id.tip_text, 3);
        sViewsWithIds.put(R.id.counter_text, 4);
        sViewsWithIds.put(R.id.view_pager, 5);
        sViewsWithIds.put(R.id.option_three_text, 6);
        sViewsWithIds.put(R.id.homework_answer_text, 7);
        sViewsWithIds.put(R.id.option_one_text, 8);
        sViewsWithIds.put(R.id.info_text, 9);
        sViewsWithIds.put(R.id.progress_bar, 10);
        sViewsWithIds.put(R.id.action_button, 11);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    public ExcerciseActivityHomeworkBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 covers slot 0 for the root plus ids in slots 1 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ExcerciseActivityHomeworkBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 11 (action_button) becomes submitButton, slot 9 (info_text) becomes optionTwoText
        // and slot 3 (tip_text) becomes hintText, so id names and field names differ.
        super(bindingComponent, root, 0
            , (com.melrato.app.widget.button.StateButton) bindings[11]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ProgressBar) bindings[10]
            , (com.coorchice.library.SuperTextView) bindings[8]
            , (com.coorchice.library.SuperTextView) bindings[9]
            , (com.coorchice.library.SuperTextView) bindings[6]
            , (androidx.viewpager2.widget.ViewPager2) bindings[5]
            , (com.coorchice.library.SuperTextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // The root's layout tag has served its purpose once mapBindings has run, so it is cleared.
        this.rootLayout.setTag(null);
        // Records this binding on the root view for later lookup through DataBindingUtil.
        setRootTag(root);
        // Called after all fields are assigned so the first rebind works on a complete binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value means a rebind is pending; this binding uses only bit 0x1.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist for this layout, so any id is reported as set and ignored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields there is never a reason to rebind.
        return false;
    }


    @Override
    public void executeBindings() {
        // No expressions to evaluate, so the only work is clearing the pending state.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
