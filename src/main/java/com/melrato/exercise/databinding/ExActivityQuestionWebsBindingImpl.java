/*
 * Concrete binding for ex_activity_question_webs that finds its views once and holds no bound
 * data. The public constructor has mapBindings fill a 15-slot array: slot 0 is the root and slots
 * 1 to 14 are the views listed in sViewsWithIds. The private constructor then hands those slots to
 * the parent's fields in the parent's own order. The dirty-flag methods only track whether the
 * first binding pass is still pending, because executeBindings has nothing to apply.
 */
package com.melrato.exercise.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager2.widget.ViewPager2;

import com.coorchice.library.SuperTextView;
import com.melrato.app.widget.button.StateButton;
import com.melrato.exercise.R;

public class ExActivityQuestionWebsBindingImpl extends ExActivityQuestionWebsBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each value is a slot index in the bindings array, and the private constructor reads the
        // same index; for example, R.id.bar goes to slot 11 and becomes the bar field.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.vp_cart_btn, 1);
        sViewsWithIds.put(R.id.count, 2);
        sViewsWithIds.put(R.id.vp_add_cart, 3);
        sViewsWithIds.put(R.id.vp_cart_count, 4);
        sViewsWithIds.put(R.id.vp_pay, 5);
        sViewsWithIds.put(R.id.tv_body, 6);
        sViewsWithIds.put(R.id.title, 7);
        sViewsWithIds.put(R.id.right, 8);
        sViewsWithIds.put(R.id.vp_question, 9);
        sViewsWithIds.put(R.id.progress_bar, 10);
        sViewsWithIds.put(R.id.bar, 11);
        sViewsWithIds.put(R.id.btn_left, 12);
        sViewsWithIds.put(R.id.btn_right, 13);
        sViewsWithIds.put(R.id.btn_submit, 14);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public ExActivityQuestionWebsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is one root slot plus the 14 IDs above; a smaller count would leave the higher
        // indices without a slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private ExActivityQuestionWebsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[11]
                , (StateButton) bindings[12]
                , (StateButton) bindings[13]
                , (TextView) bindings[14]
                , (TextView) bindings[2]
                , (ProgressBar) bindings[10]
                , (TextView) bindings[8]
                , (TextView) bindings[7]
                , (SuperTextView) bindings[6]
                , (ViewPager2) bindings[9]
                , (TextView) bindings[3]
                , (RelativeLayout) bindings[1]
                , (TextView) bindings[4]
                , (RelativeLayout) bindings[5]
        );
        // Slot 0 is the root LinearLayout. Its tag is cleared after the mapper has matched it, and
        // setRootTag then attaches this binding to the root.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The field initializer has already set every bit before this line, and invalidateAll
        // narrows that to 0x1 and schedules a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0 is the only flag in use, since no variables exist to claim other bits.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout declares no variables
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so every change reports false and causes no rebind.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing the flags is the whole pass; hasPendingBindings then reports false until
            // the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
