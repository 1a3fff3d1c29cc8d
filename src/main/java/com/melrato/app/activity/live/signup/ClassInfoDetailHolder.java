/*
 * Wraps a code-built vertical RecyclerView for class detail content. Callers add getView() to
 * their layout and supply an adapter. The 8dp top and 65dp bottom padding, with clipToPadding off,
 * lets the last row scroll clear of the bottom edge while content still draws into the padding.
 */
package com.melrato.app.activity.live.signup;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;

public class ClassInfoDetailHolder {
    public RecyclerView recyclerView;
    public Context context;
    public ClassInfoDetailHolder(Context context) {
        this.context = context;
        recyclerView = new RecyclerView(context);
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, DensityUtils.dp2px(8.0f), 0, DensityUtils.dp2px(65.0f));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }
    public View getView() {
        return recyclerView;
    }
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.recyclerView.setAdapter(adapter);
    }
}
