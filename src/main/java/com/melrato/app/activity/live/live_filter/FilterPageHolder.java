/*
 * Builds a vertical filter panel in code: a RecyclerView with a LinearLayoutManager and a
 * LiveFilterAdapter, exposed through getView for embedding and wired to a FilterListener through
 * setOnFilterListener.
 */
package com.melrato.app.activity.live.live_filter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** 筛选面板容器 */
public class FilterPageHolder {

    public LiveFilterAdapter adapter;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;

    public FilterPageHolder(Context context) {
        this.recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LiveFilterAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only forwards the listener; groups are set through the public adapter field.
     */
    public void setOnFilterListener(LiveFilterAdapter.FilterListener l) {
        adapter.setListener(l);
    }

    public View getView() {
        return recyclerView;
    }

}
