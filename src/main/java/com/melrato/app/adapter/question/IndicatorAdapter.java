/*
 * Shows a row of numbered, square, bold text cells in a RecyclerView and colours each one by the
 * state of its item. A caller sets the cell size, the click listener and the item list.
 * onCreateViewHolder uses the size and listener to build each cell, and onBindViewHolder writes
 * the number and colour. A tap on a cell's text goes to the listener with the holder's adapter
 * position and is then passed to the analytics click tracker.
 */
package com.melrato.app.adapter.question;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.navigator.OnTitleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题适配器
 */
public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.IndicatorVH> {
    public OnTitleClickListener listener;
    /**
     * Read only in onCreateViewHolder, so set it before holders are created; setItemSize does not
     * notify, so existing cells keep their old size.
     */
    public int itemSize;
    public List<IndicatorItem> items = new ArrayList<>();

    public void setItems(List<IndicatorItem> items) {
        // Stores the caller's list itself, not a copy, then redraws all rows.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public IndicatorVH onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.getPaint().setFakeBoldText(true);  //字体加粗
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#C0C6CF"));
        final LinearLayout linearLayout = new LinearLayout(parent.getContext());
        linearLayout.addView(textView);

        // Non-null only because addView already gave the text view LinearLayout's default params;
        // for example, itemSize 90 makes it 90 by 90 pixels.
        ViewGroup.LayoutParams layoutParams_tx = textView.getLayoutParams();
        layoutParams_tx.width = itemSize;
        layoutParams_tx.height = layoutParams_tx.width;
        IndicatorVH viewHolder = new IndicatorVH(linearLayout);
        viewHolder.setTextView(textView);
        // The listener is captured when the holder is created, so setListener has no effect on
        // holders that already exist.
        viewHolder.setListener(listener);
        return viewHolder;
    }
    public List<IndicatorItem> getItems() {
        return items;
    }

    public void setListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(IndicatorVH holder, int position) {
        // Appending "" passes a string; a bare int would go to setText(int) and be looked up as a
        // string resource id.
        holder.textView.setText(items.get(position).number + "");
        IndicatorItem result = items.get(position);
        // States 0 to 3 each pick a colour; any other value falls back to the same grey used for
        // 0.
        if (result.state == 0) {
            holder.textView.setTextColor(Color.parseColor("#C0C6CF"));
        } else if (result.state == 1) {
            holder.textView.setTextColor(Color.parseColor("#7385D0"));
        } else if (result.state == 2) {
            holder.textView.setTextColor(Color.parseColor("#1CCFAC"));
        } else if (result.state == 3) {
            holder.textView.setTextColor(Color.parseColor("#E33F3D"));
        } else {
            holder.textView.setTextColor(Color.parseColor("#C0C6CF"));
        }
    }

    public static class IndicatorVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView;
        public OnTitleClickListener listener;

        public IndicatorVH(View itemView) {
            super(itemView);
        }

        public void setListener(OnTitleClickListener listener) {
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        public void setTextView(TextView mText) {
            this.textView = mText;
            // Only the text view is clickable, not the wrapping LinearLayout.
            mText.setOnClickListener(this);
        }

    }

    public static class IndicatorItem {
        public int number;
        public int state;
    }
}
