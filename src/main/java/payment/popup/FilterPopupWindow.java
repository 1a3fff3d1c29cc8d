/*
 * A full-screen popup with a dimmed backdrop and a white list of six fixed filter options, one of
 * which is preselected from the type passed to the constructor. The constructor builds the views
 * and sets up dismissal on Back or on a tap on the backdrop, then installs FilterAdapter. A row
 * tap travels from FilterViewHolder.onClick to the adapter's shared OnTitleClickListener. That
 * listener updates the selection through selectItem, hands the chosen FilterItem to the outer
 * FilterListener and dismisses the popup. Without setListener, a tap still updates the selection
 * and closes the popup, but no caller is notified.
 */
package payment.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.navigator.OnTitleClickListener;

public class FilterPopupWindow extends PopupWindow {
    /**
     * Type codes are both the preselected value given to the constructor and the value carried in
     * FilterItem.type; a value matching none of them leaves every row unchecked.
     */
    public static final int TYPE_ALL = 1000;
    public static final int TYPE_SUMMER_WINTER = 1001;
    public static final int TYPE_LIVE = 1002;
    public static final int TYPE_QUALITY_COIN = 1003;
    public static final int TYPE_OFFLINE_CLASS = 1004;
    public static final int TYPE_CANTEEN = 1005;

    public RecyclerView recyclerView;
    public LinearLayout container;

    public FilterListener listener;

    public FilterPopupWindow(Context context, int type) {
        container = new LinearLayout(context);
        // Alpha 0x90 over black gives a translucent shade, so the screen behind the list stays
        // visible but dimmed.
        container.setBackgroundColor(Color.parseColor("#90000000"));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setBackgroundColor(Color.parseColor("#ffffff"));
        // With WRAP_CONTENT the list is only as tall as its rows, so the rest of the full-height
        // container is backdrop that can be tapped to dismiss.
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(recyclerView);

        setContentView(container);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup must be focusable to receive key events; together with the container's focus
        // settings and the key listener below, this lets Back close it.
        setFocusable(true);
        setOutsideTouchable(true);

        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        container.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Back is consumed; returning false passes every other key on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }

                return false;
            }
        });


        // Taps on the backdrop reach the container and close the popup, while row taps are taken
        // by the row views first; the analytics call records the click after dismissal.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        FilterAdapter filterAdapter = new FilterAdapter(type);
        recyclerView.setAdapter(filterAdapter);
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public class FilterAdapter extends RecyclerView.Adapter<FilterPopupWindow.FilterViewHolder> {

        /**
         * Mirrors the type of the item whose selected flag is true; selectItem keeps the two in
         * step.
         */
        public int selectedType;
        public List<FilterItem> items = new ArrayList<>();

        public FilterAdapter(int type) {
            this.selectedType = type;
            // Each label's index must line up with the type assigned in the matching block below,
            // e.g. names[2] pairs with TYPE_LIVE.
            String[] names = new String[]{"全部", "冬夏令营", "直播", "星点币充值", "线下班", "食宿费",};
            FilterItem mItem;

            mItem = new FilterItem();
            mItem.name = names[0];
            mItem.type = TYPE_ALL;
            // At most one item starts selected, because the six type codes are distinct.
            mItem.selected = selectedType == mItem.type;
            items.add(mItem);

            mItem = new FilterItem();
            mItem.name = names[1];
            mItem.type = TYPE_SUMMER_WINTER;
            mItem.selected = selectedType == mItem.type;
            items.add(mItem);

            mItem = new FilterItem();
            mItem.name = names[2];
            mItem.type = TYPE_LIVE;
            mItem.selected = selectedType == mItem.type;
            items.add(mItem);

            mItem = new FilterItem();
            mItem.name = names[3];
            mItem.type = TYPE_QUALITY_COIN;
            mItem.selected = selectedType == mItem.type;
            items.add(mItem);

            mItem = new FilterItem();
            mItem.name = names[4];
            mItem.type = TYPE_OFFLINE_CLASS;
            mItem.selected = selectedType == mItem.type;
            items.add(mItem);

            mItem = new FilterItem();
            mItem.name = names[5];
            mItem.type = TYPE_CANTEEN;
            mItem.selected = selectedType == mItem.type;
            items.add(mItem);

        }

        /**
         * One instance is shared by every view holder. The range check drops the -1 that
         * getAdapterPosition returns for a row with no current position. The selection is updated
         * before the callback, so the item handed over already has selected set to true.
         */
        public OnTitleClickListener listener = new OnTitleClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (position < 0 || position >= items.size()) {
                    return;
                }
                selectItem(position);
                if (FilterPopupWindow.this.listener != null) {
                    FilterPopupWindow.this.listener.onFilterSelected(items.get(position));
                }
                dismiss();
            }
        };

        public void selectItem(int position) {
            if (position < 0 || position >= items.size()) {
                return;
            }

            // Tapping the already selected type skips the redraw, but onItemClick still notifies
            // the listener and dismisses.
            if (items.get(position).type == selectedType) {
                return;
            }

            // Example: tapping position 2 sets item 2 selected, sets selectedType to TYPE_LIVE
            // (1002) and clears every other row.
            for (int i = 0; i < items.size(); i++) {
                if (i == position) {
                    items.get(i).selected = true;
                    selectedType = items.get(i).type;

                } else {
                    items.get(i).selected = false;
                }
            }

            // A full refresh redraws both the old and the new checked row.
            notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(FilterPopupWindow.FilterViewHolder holder, int position) {
            FilterItem item = items.get(position);
            holder.nameView.setText(item.name);
            // INVISIBLE rather than GONE keeps the icon's space, so unchecked rows keep the same
            // layout.
            holder.iconView.setVisibility(item.selected?View.VISIBLE:View.INVISIBLE);
        }

        @Override
        public FilterPopupWindow.FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_quark_detail_filter, parent, false);
            FilterPopupWindow.FilterViewHolder viewHolder = new FilterPopupWindow.FilterViewHolder(v);
            // Every holder gets the adapter's single click listener, which routes taps back into
            // selectItem.
            viewHolder.setListener(listener);
            return viewHolder;
        }
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public ImageView iconView;

        public OnTitleClickListener listener;

        public FilterViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.tv_name);
            iconView = (ImageView) v.findViewById(R.id.iv_icon);
            v.setOnClickListener(this);
        }

        public void setListener(OnTitleClickListener listener) {
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                // The current adapter position is read at click time, so a recycled holder reports
                // the row it currently shows.
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * The receiver reads item.type to learn which filter was chosen.
     */
    public interface FilterListener {
        void onFilterSelected(FilterItem item);
    }

    public class FilterItem {
        public String name;
        public boolean selected;
        /**
         * A new item defaults to TYPE_ALL until the adapter assigns its own type.
         */
        public int type = TYPE_ALL;
    }
}
