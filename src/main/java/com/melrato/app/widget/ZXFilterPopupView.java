/*
 * Full-screen popup that lists filter options in a vertical RecyclerView and reports the one
 * tapped. A row click goes from ItemViewHolder to the OnTitleClickListener the adapter gave it at
 * creation. From there it reaches the constructor's listener, which looks the item up by position
 * and passes both to OnItemSelectedListener. Selection marks come only from each item's selected
 * flag, which the popup never changes, so callers update the flags and call setItems again.
 * Tapping the bottom view or the root area, or pressing back, dismisses the popup.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.navigator.OnTitleClickListener;

import java.util.ArrayList;
import java.util.List;

public class ZXFilterPopupView extends PopupWindow {
    public View rootView;
    public View bottomView;
    public RecyclerView recyclerView;

    public ItemAdapter adapter;

    public OnItemSelectedListener itemListener;

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public View iconView;
        public OnTitleClickListener clickListener;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text);
            iconView = itemView.findViewById(R.id.iv_icon);
            itemView.setOnClickListener(this);
        }

        public void setClickListener(OnTitleClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition can return NO_POSITION while the list is being updated; the
                // constructor's listener ignores that value.
                clickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        /**
         * Starts empty, so getItemCount is 0 before setItems is first called.
         */
        public List<FilterItem> items = new ArrayList<>();
        public OnTitleClickListener clickListener;

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setClickListener(OnTitleClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_latest_lives_category_filter_item, viewGroup, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            // Each holder receives the adapter's listener when it is created; holders that already
            // exist keep the listener they were given.
            holder.setClickListener(clickListener);
            return holder;
        }

        public void setItems(List<FilterItem> items) {
            // Keeps the caller's list object itself, so later edits to that list are shown only
            // after another notify.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            FilterItem label = items.get(position);
            holder.titleView.setText(label.label);
            // INVISIBLE rather than GONE keeps the icon's space, so labels line up whether or not
            // a row is selected.
            holder.iconView.setVisibility(label.selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public ZXFilterPopupView(Context context) {
        // Inflated with no parent, so the root's XML layout params are not applied; the popup size
        // comes from setWidth and setHeight below.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_zx_filter, null);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new OnTitleClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Looks the item up in adapter.items when the click happens, so it always matches
                // the most recently set list.
                if (itemListener != null && position != RecyclerView.NO_POSITION) {
                    itemListener.onItemSelected(position, adapter.items.get(position));
                }
            }
        });
        bottomView = rootView.findViewById(R.id.bottom);

        setContentView(rootView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup receive key events, which the back-key listener below depends
        // on.
        setFocusable(true);
        setOutsideTouchable(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses the popup and consumes the key; any other key passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        bottomView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Taps on the root that no child consumes, such as the space around the list, dismiss the
        // popup.
        rootView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    public static class FilterItem {
        public FilterItem(String label, int code) {
            this.code = code;
            this.label = label;
        }

        /**
         * Caller-defined value carried with the item; the popup only hands it back inside the
         * FilterItem.
         */
        public int code;
        public String label;
        public boolean selected;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, FilterItem item);
    }

    public void setItemListener(OnItemSelectedListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setItems(List<FilterItem> items) {
        adapter.setItems(items);
    }
}
