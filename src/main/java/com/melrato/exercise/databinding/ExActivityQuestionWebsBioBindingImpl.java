/*
 * Concrete binding for ex_activity_question_webs_bio that finds its views once and holds no bound
 * data. mapBindings fills an 18-slot array: slot 0 is the root RelativeLayout and slots 1 to 17
 * are the views in sViewsWithIds. The private constructor passes those slots to the parent in the
 * parent's parameter order. The dirty flag only marks the first binding pass as pending, and
 * executeBindings clears it without touching any view.
 */
package com.melrato.exercise.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melrato.app.widget.button.StateButton;
import com.melrato.exercise.R;

public class ExActivityQuestionWebsBioBindingImpl extends ExActivityQuestionWebsBioBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each value is a slot in the bindings array that the constructor reads back; for example,
        // R.id.gv_option is slot 7 and becomes gvOption, and R.id.btn_submit is slot 17 and
        // becomes btnSubmit.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.vp_cart_btn, 1);
        sViewsWithIds.put(R.id.note, 2);
        sViewsWithIds.put(R.id.count, 3);
        sViewsWithIds.put(R.id.vp_add_cart, 4);
        sViewsWithIds.put(R.id.vp_cart_count, 5);
        sViewsWithIds.put(R.id.vp_pay, 6);
        sViewsWithIds.put(R.id.gv_option, 7);
        sViewsWithIds.put(R.id.iv, 8);
        sViewsWithIds.put(R.id.title, 9);
        sViewsWithIds.put(R.id.right, 10);
        sViewsWithIds.put(R.id.rules, 11);
        sViewsWithIds.put(R.id.vp_question, 12);
        sViewsWithIds.put(R.id.progress_bar, 13);
        sViewsWithIds.put(R.id.bar, 14);
        sViewsWithIds.put(R.id.btn_left, 15);
        sViewsWithIds.put(R.id.option, 16);
        sViewsWithIds.put(R.id.btn_submit, 17);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public ExActivityQuestionWebsBioBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is one root slot plus the 17 IDs above; adding a view ID means raising this count
        // too.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    private ExActivityQuestionWebsBioBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[14]
                , (StateButton) bindings[15]
                , (TextView) bindings[17]
                , (RecyclerView) bindings[7]
                , (ImageView) bindings[8]
                , (TextView) bindings[3]
                , (TextView) bindings[2]
                , (StateButton) bindings[16]
                , (ProgressBar) bindings[13]
                , (TextView) bindings[10]
                , (TextView) bindings[9]
                , (ViewPager2) bindings[12]
                , (TextView) bindings[11]
                , (TextView) bindings[4]
                , (RelativeLayout) bindings[1]
                , (TextView) bindings[5]
                , (RelativeLayout) bindings[6]
        );
        // Unlike the question-webs root, slot 0 here is a RelativeLayout. Its layout tag is
        // cleared after the mapper has matched it, and setRootTag then attaches this binding to
        // the root.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after the field initializer has set every bit, leaving only bit 0 set and
        // scheduling a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, because invalidateAll leaves
            // bit 0 set.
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
        // No observable fields are registered, so no change ever triggers a rebind.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing the flags is all this pass does; no view is touched.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
