/*
 * Plain view holder with no fields; LiveExamineAdapter finds its child views on every bind.
 */
package com.melrato.app.activity.live;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LiveExamineHolder extends RecyclerView.ViewHolder {
    public LiveExamineHolder(@NonNull View itemView) {
        super(itemView);
    }
}
