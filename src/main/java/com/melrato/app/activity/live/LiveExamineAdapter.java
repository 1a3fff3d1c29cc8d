/*
 * Shows a fixed grid of four study shortcuts, each an icon with a label, and forwards a tapped
 * entry to one registered listener. onBindViewHolder looks up the views and sets a click handler
 * for each row. onItemClicked drops clicks that ClickUtils.isFastClick reports, and reports every
 * click, dropped or not, to the Sensors auto-track helper.
 */
package com.melrato.app.activity.live;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.bean.live.LiveExamineData;
import app.util.ClickUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class LiveExamineAdapter extends RecyclerView.Adapter<LiveExamineHolder> {
    private final List<LiveExamineData> items = new ArrayList<>();
    private OnExamineClickListener listener;

    /**
     * Entries are built once here with ids 0 to 3 in display order, and the final list is not
     * changed afterwards.
     */
    public LiveExamineAdapter() {
        items.add(new LiveExamineData(0, R.drawable.icon_home_live_knowledge, "知识点"));
        items.add(new LiveExamineData(1, R.drawable.icon_home_live_questions, "刷题"));
        items.add(new LiveExamineData(2, R.drawable.icon_home_live_examine, "在线测试"));
        items.add(new LiveExamineData(3, R.drawable.icon_home_live_download, "资料下载"));
    }

    @NonNull
    @Override
    public LiveExamineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View content = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_examine, parent, false);
        return new LiveExamineHolder(content);
    }

    @Override
    public void onBindViewHolder(@NonNull LiveExamineHolder holder, int position) {
        // The holder keeps no view fields, so the child views are found again on each bind.
        View root = holder.itemView;
        ImageView iconView = root.findViewById(R.id.iv_icon);
        TextView label = root.findViewById(R.id.tv_label);
        LiveExamineData data = items.get(position);
        iconView.setImageResource(data.getIcon());
        label.setText(data.getLabel());
        root.setOnClickListener(v -> {
            onItemClicked(data, v);
        });
    }

    @SensorsDataInstrumented
    private void onItemClicked(LiveExamineData data, View v) {
        // A click reported as fast is dropped without reaching the listener but is still tracked.
        if (ClickUtils.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // setOnExamineClickListener must be called before the first accepted click, because
        // listener is used here without a null check.
        listener.onItemSelected(data);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnExamineClickListener(OnExamineClickListener listener) {
       this.listener = listener;
    }

    public interface OnExamineClickListener {
        void onItemSelected(LiveExamineData data);
    }
}
