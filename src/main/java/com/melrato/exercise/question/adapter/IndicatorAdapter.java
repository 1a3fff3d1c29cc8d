/*
 * A RecyclerView adapter that shows a list of integer items as square, bold, centered labels, each
 * colored by its item's level, and forwards label taps to one listener together with the adapter
 * position. The size and listener are read only when a view holder is created, so call setItemSize
 * and setClickListener before the list first lays out. setItems swaps in a whole new list and
 * redraws every row.
 */
package com.melrato.exercise.question.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.adapter.OnItemClickListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.IndicatorVH> {

    private int itemSize;
    private OnItemClickListener clickListener;

    private List<IndicatorItem> items = new ArrayList<>();

    public static class IndicatorVH extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView textView;
        public OnItemClickListener clickListener;

        public IndicatorVH(View itemView) {
            super(itemView);

        }

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
            // The holder itself handles clicks on the label, so the tap area is the square
            // TextView, not the LinearLayout that wraps it.
            this.textView.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (clickListener != null) {
                // The view passed on is the clicked TextView. getAdapterPosition can be
                // RecyclerView.NO_POSITION (-1) if the row is being removed or has not been laid
                // out yet.
                clickListener.onItemClick(view, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    public static class IndicatorItem {
        public int level;
        public int value;
    }

    @Override
    public void onBindViewHolder(@NonNull IndicatorVH holder, int position) {
        // Appending "" turns the int into text; TextView.setText(int) would treat the number as a
        // string resource id instead.
        holder.textView.setText(items.get(position).value + "");
        // Levels 1, 2 and 3 each get their own color. Level 0 and any other value get the same
        // color the label is given in onCreateViewHolder, so a recycled label is always reset.
        switch ((items.get(position).level)) {
            case 0:
                holder.textView.setTextColor(Color.parseColor("#C0C6CF"));
                break;
            case 1:
                holder.textView.setTextColor(Color.parseColor("#7385D0"));
                break;
            case 2:
                holder.textView.setTextColor(Color.parseColor("#1CCFAC"));
                break;
            case 3:
                holder.textView.setTextColor(Color.parseColor("#E33F3D"));
                break;
            default:
                holder.textView.setTextColor(Color.parseColor("#C0C6CF"));
                break;
        }
    }

    @NonNull
    @Override
    public IndicatorVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tv = new TextView(parent.getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.getPaint().setFakeBoldText(true);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#C0C6CF"));
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.addView(tv);
        // addView has already given the TextView LinearLayout params, so this is not null. Before
        // that call it would be. Width and height are both itemSize pixels, so with the default of
        // 0 the label has no size.
        ViewGroup.LayoutParams param = tv.getLayoutParams();
        param.width = param.height = itemSize;
        IndicatorVH vh = new IndicatorVH(layout);
        vh.setTextView(tv);
        // The listener is copied into each holder at creation, so a later setClickListener does
        // not reach holders that already exist.
        vh.setClickListener(clickListener);
        return vh;
    }

    public void setItems(List<IndicatorItem> items) {
        // The list is kept by reference, and getItems returns that same list. Later edits to it
        // show only after some notify call.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemSize(int size) {
        itemSize = size;
    }

    public void setClickListener(OnItemClickListener l) {
        clickListener = l;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<IndicatorItem> getItems() {
        return items;
    }
}
