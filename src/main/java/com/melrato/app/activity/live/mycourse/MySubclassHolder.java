/*
 * Provides one vertically scrolling RecyclerView per tab; the pager adds and removes it as a page,
 * and the caller supplies its adapter.
 */
package com.melrato.app.activity.live.mycourse;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;

/**
 * 我的直播课/录播课子课程列表
 */

public class MySubclassHolder {
    public RecyclerView recyclerView;
    public Context context;

    public MySubclassHolder(Context context) {
        this.context = context;
        this.recyclerView = new RecyclerView(context);
        // With clipping off, rows draw into the 8 dp top and 65 dp bottom padding while scrolling,
        // so the last row can scroll clear of the bottom.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, DensityUtils.dpToPx(8), 0, DensityUtils.dpToPx(65));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public View getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }
}
