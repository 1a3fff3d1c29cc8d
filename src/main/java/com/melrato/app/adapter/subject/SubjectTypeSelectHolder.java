/*
 * Shared view holder type for both subject type selection adapters; it adds nothing to
 * BaseViewHolder.
 */
package com.melrato.app.adapter.subject;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class SubjectTypeSelectHolder extends BaseViewHolder {

    public SubjectTypeSelectHolder(@NonNull View view) {
        super(view);
    }
}
