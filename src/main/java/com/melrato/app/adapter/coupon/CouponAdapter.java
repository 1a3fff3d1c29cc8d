/*
 * Shows a selectable list of coupon courses in a RecyclerView. updateCoupons sorts the coupons and
 * flattens them into a position-indexed items list, with a matching viewTypes map and a fresh
 * checkedStates. The RecyclerView callbacks then create and bind one of four row kinds according
 * to those types. Interactive holders forward checkbox and detail clicks through the shared
 * rowCallback, which keeps selectedCount against maxSelectable and reports either the checked
 * coupons to the SelectionListener or a class id to the ClassClickListener. updateCoupons must run
 * before any row is checked, since checkedStates is null until then.
 */
package com.melrato.app.adapter.coupon;

import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.bean.coupon.CouponContent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "CanBeFinal"})
public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View-type codes stored in viewTypes; onCreateViewHolder treats any code other than HEAD,
    // SUBCLASS_TITLE and SUBCLASS as a class row.
    public static final int TYPE_HEAD = 880;
    public static final int TYPE_CLASS = 473;
    public static final int TYPE_SUBCLASS = 778;
    public static final int TYPE_SUBCLASS_TITLE = 490;

    // Flattened rows: position 0 is the header String, followed by SubclassHeader and
    // CouponContent entries in sorted order; updateCoupons replaces it as a whole.
    public List<Object> items = new ArrayList<>();
    // Checked flag per row position, filled with false for every position by updateCoupons and
    // null before the first call.
    public SparseArray<Boolean> checkedStates;
    // Row position to view-type code, rebuilt alongside items so both use the same positions.
    public SparseArray<Integer> viewTypes = new SparseArray<>();
    public SelectionListener selectionListener;
    public ClassClickListener clickListener;

    // Upper limit on ticked rows, set by updateCoupons; selectedCount is reset to 0 there and
    // moves with each tick change.
    public int maxSelectable;
    public int selectedCount;

    public Context context;
    // Shared by every interactive view holder; the positions it receives index items,
    // checkedStates and viewTypes alike.
    public RowListener rowCallback = new RowListener() {
        @Override
        public void onRowClick(int pos, View row) {
            // -1 stands for rows without a class, such as the top header String, so no click is
            // reported for them.
            int classId = -1;
            if (items.get(pos) instanceof SubclassHeader) {
                classId = ((SubclassHeader) items.get(pos)).classId;
            } else if (items.get(pos) instanceof CouponContent) {
                classId = ((CouponContent) items.get(pos)).getClass_id();
            }
            if (clickListener != null && classId != -1) {
                clickListener.onClassClick(classId);
            }
        }

        @Override
        public void onRowChecked(int pos, CompoundButton check, boolean isChecked) {
            // Binding calls setChecked with the stored state, which fires this callback again;
            // returning when the state is unchanged keeps rebinding from altering selectedCount.
            if (checkedStates.get(pos) == isChecked) {
                return;
            }
            if (isChecked) {
                selectedCount++;
            } else {
                selectedCount--;
            }

            checkedStates.put(pos, isChecked);

            // Going past the limit undoes the tick both in the box and in checkedStates, and shows
            // a toast naming the limit.
            if (selectedCount > maxSelectable) {
                check.setChecked(false);
                checkedStates.put(pos, false);
                selectedCount--;
                App.getInstance().showToastIcon("只能选择" + maxSelectable + "节哦", Toast.LENGTH_SHORT);
                return;
            }

            // Rebuilds the selection from checkedStates, taking only CouponContent rows; for
            // example, ticks at positions 1 and 3 give those two coupons. The second argument is
            // true once selectedCount equals maxSelectable.
            if (selectionListener != null) {
                List<CouponContent> selectedItems = new ArrayList<>();
                for (int i = 0; i < checkedStates.size(); i++) {
                    int key = checkedStates.keyAt(i);
                    if (checkedStates.get(key)) {
                        if (items.get(key) instanceof CouponContent) {
                            selectedItems.add((CouponContent) items.get(key));
                        }
                    }
                }
                selectionListener.onSelectionChanged(selectedItems, selectedCount == maxSelectable);
            }
        }
    };

    public CouponAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // Unboxes the code that updateCoupons stored for this position.
        return viewTypes.get(pos);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The branch is chosen by the row's stored view type, and each branch casts both holder
        // and item to the kinds that type was built from.
        if (getItemViewType(i) == TYPE_HEAD) {
            ((HeadVH) viewHolder).titleView.setText((String) items.get(i));
        } else if (getItemViewType(i) == TYPE_SUBCLASS_TITLE) {
            SubclassTitleVH holder = (SubclassTitleVH) viewHolder;
            SubclassHeader data = (SubclassHeader) items.get(i);
            holder.titleView.setText(data.className);
        } else if (getItemViewType(i) == TYPE_SUBCLASS) {
            SubclassVH holder = (SubclassVH) viewHolder;
            CouponContent data = (CouponContent) items.get(i);
            holder.titleView.setText(data.getSubject());

            // buy_status 1 shows the price with a yuan sign, 2 and 3 show the partly and fully
            // bought labels, and any other value leaves the price blank.
            if (data.getBuy_status() == 1) {
                holder.priceView.setText("¥" + data.getPrice());
            } else if (data.getBuy_status() == 2) {
                holder.priceView.setText("已部分购买");
            } else if (data.getBuy_status() == 3) {
                holder.priceView.setText("已全部购买");
            } else {
                holder.priceView.setText("");
            }
            // Subclass rows use the full HTML description and a start date-time to end time range.
            holder.descView.setText(Html.fromHtml(data.getDesp()));
            holder.timeView.setText(formatDateTimeRange(data.getBegin_at(), data.getEnd_at()));

            // Reapplies the stored tick so that a recycled holder does not keep the previous row's
            // state; null counts as unchecked.
            holder.checkBox.setChecked(checkedStates.get(i) != null ? checkedStates.get(i) : false);
        } else {
            ClassVH holder = (ClassVH) viewHolder;
            CouponContent data = (CouponContent) items.get(i);
            holder.titleView.setText(data.getSubject());
            if (data.getBuy_status() == 1) {
                holder.priceView.setText("¥" + data.getPrice());
            } else if (data.getBuy_status() == 2) {
                holder.priceView.setText("已部分购买");
            } else if (data.getBuy_status() == 3) {
                holder.priceView.setText("已全部购买");
            } else {
                holder.priceView.setText("");
            }

            // Class rows use the short HTML description, then a day range followed by the lesson
            // count; for example, sub_cnt 12 ends the text with "  ·  共12节课".
            holder.descView.setText(Html.fromHtml(data.getShort_desp()));
            holder.timeView.setText(formatDateRange(data.getBegin_at(), data.getEnd_at()) + "  ·  共" + data.getSub_cnt() + "节课");

            holder.checkBox.setChecked(checkedStates.get(i) != null ? checkedStates.get(i) : false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every row kind except the top header gets rowCallback, since the header has no checkbox
        // or detail view.
        if (viewType == TYPE_HEAD) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_coupon_head, viewGroup, false);
            return new HeadVH(v);
        } else if (viewType == TYPE_SUBCLASS_TITLE) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_coupon_subclass_parent_title, viewGroup, false);
            SubclassTitleVH holder = new SubclassTitleVH(v);
            holder.setRowListener(rowCallback);
            return holder;

        } else if (viewType == TYPE_SUBCLASS) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_coupon_subclass, viewGroup, false);
            SubclassVH holder = new SubclassVH(v);
            holder.setRowListener(rowCallback);
            return holder;

        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_coupon_class, viewGroup, false);
            ClassVH holder = new ClassVH(v);
            holder.setRowListener(rowCallback);
            return holder;
        }
    }

    // Times arrive in seconds and are multiplied by 1000 for Date. Both ends print as
    // year.month.day joined by a dash, and any formatting exception yields an empty string.
    private String formatDateRange(long begin, long end) {
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.M.d");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.M.d");
            Date startDate = new Date(begin * 1000);
            Date endDate = new Date(end * 1000);
            return sdf1.format(startDate) + "-" + sdf2.format(endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // The start prints with date and time and the end with time only, as "yyyy.M.d H:mm-H:mm", so
    // the end's day is not shown; errors give an empty string.
    private String formatDateTimeRange(long begin, long end) {
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.M.d H:mm");
            SimpleDateFormat sdf2 = new SimpleDateFormat("H:mm");
            Date startDate = new Date(begin * 1000);
            Date endDate = new Date(end * 1000);
            return sdf1.format(startDate) + "-" + sdf2.format(endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Resets the selection, sorts coupons in place and rebuilds items, viewTypes and checkedStates
    // from them before a full refresh.
    public void updateCoupons(@NonNull List<CouponContent> coupons, int maxSelectable) {
        selectedCount = 0;
        this.maxSelectable = maxSelectable;
        List<Object> newItems = new ArrayList<>();
        checkedStates = new SparseArray<>(items.size());

        // Header row text; the limit appears twice, once as the count to choose and once as the
        // cap.
        newItems.add(String.format("请任选以下%1$d节课程进行兑换，只能选择%2$d节哦", maxSelectable, maxSelectable));

        // Orders by class_id, and within one class by subclass_id only when both are positive;
        // pairs with a zero subclass_id compare equal within their class.
        Collections.sort(coupons, new Comparator<CouponContent>() {
            @Override
            public int compare(CouponContent o1, CouponContent o2) {
                int r = Integer.valueOf(o1.getClass_id()).compareTo(o2.getClass_id());
                if (r == 0) {
                    if (o1.getSubclass_id() > 0 && o2.getSubclass_id() > 0) {
                        r = Integer.valueOf(o1.getSubclass_id()).compareTo(o2.getSubclass_id());
                    }
                }
                return r;
            }
        });

        viewTypes.clear();
        viewTypes.put(0, TYPE_HEAD);
        SparseArray<Integer> classesPos = new SparseArray<>();
        for (int i = 0; i < coupons.size(); i++) {
            CouponContent coupon = coupons.get(i);
            // Teachers get buy_status 3 on every coupon, so their rows show the fully bought label
            // instead of a price.
            if (App.getInstance().isTeacher()) {
                coupon.setBuy_status(3);
            }
            // Coupons with a positive subclass_id become subclass rows, and one SubclassHeader is
            // added the first time their class_id is met; classesPos only records which classes
            // already have a header. For example, sorted (class 3, sub 0), (5, 1), (5, 2) gives
            // the head, a class row, a header for 5 and two subclass rows, at positions 0 to 4.
            if (coupon.getSubclass_id() > 0) {
                //如果没有添加过该课程系列的数据，添加课程系列
                if (classesPos.get(coupon.getClass_id()) == null) {
                    classesPos.put(coupon.getClass_id(), i);
                    SubclassHeader header = new SubclassHeader();
                    header.className = coupon.getClass_name();
                    header.classId = coupon.getClass_id();
                    newItems.add(header);
                    // The header's position is looked up with indexOf right after adding it and
                    // recorded as its view type.
                    viewTypes.put(newItems.indexOf(header), TYPE_SUBCLASS_TITLE);
                }
                newItems.add(coupon);
                viewTypes.put(newItems.indexOf(coupon), TYPE_SUBCLASS);
            } else {
                newItems.add(coupon);
                viewTypes.put(newItems.indexOf(coupon), TYPE_CLASS);
            }

        }

        // The new list replaces items before checkedStates is sized to it and filled with false
        // for every position, so tick lookups find a value at each row.
        items = newItems;
        checkedStates = new SparseArray<>(items.size());
        for (int i = 0;i < items.size();i++) {
            checkedStates.put(i, false);
        }

        notifyDataSetChanged();
    }

    public void setClickListener(ClassClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    // selectionComplete is true when the tick count has reached maxSelectable.
    public interface SelectionListener {
        void onSelectionChanged(List<CouponContent> selectedCoupons, boolean selectionComplete);
    }

    public interface ClassClickListener {
        void onClassClick(int classId);
    }

    // Holder for a top-level class row; both the checkbox and the detail view report through
    // rowListener with the holder's adapter position.
    public static class ClassVH extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

        public View contentView;
        public TextView titleView;
        public TextView timeView;
        public CheckBox checkBox;
        public TextView priceView;
        public TextView descView;
        public TextView detailView;
        public RowListener rowListener;

        public ClassVH(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            descView = (TextView) itemView.findViewById(R.id.tv_desp);
            timeView = (TextView) itemView.findViewById(R.id.time);
            detailView = (TextView) itemView.findViewById(R.id.tv_detail);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);

            // Posted so the bounds are read after layout. The delegate forwards touches within
            // contentView's area to the checkbox, so touching the row can tick it.
            checkBox.post(new Runnable() {
                @Override
                public void run() {
                    Rect delegateArea = new Rect(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
                    contentView.setTouchDelegate(new TouchDelegate(delegateArea, checkBox));
                }
            });

            checkBox.setOnCheckedChangeListener(this);
            detailView.setOnClickListener(this);
        }

        public void setRowListener(RowListener rowListener) {
            this.rowListener = rowListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (rowListener != null) {
                rowListener.onRowChecked(getAdapterPosition(), compoundButton, b);
            }
            // Reports the change to the Sensors Data auto-track helper after forwarding it.
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (rowListener != null) {
                rowListener.onRowClick(getAdapterPosition(), view);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    // Like ClassVH but with no detail view, so a subclass row only reports ticks.
    public static class SubclassVH extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        public View contentView;
        public TextView titleView;
        public TextView timeView;
        public CheckBox checkBox;
        public TextView priceView;
        public TextView descView;
        public RowListener rowListener;

        public SubclassVH(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            descView = (TextView) itemView.findViewById(R.id.tv_desp);
            timeView = (TextView) itemView.findViewById(R.id.time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);

            checkBox.post(new Runnable() {
                @Override
                public void run() {
                    Rect delegateArea = new Rect(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
                    contentView.setTouchDelegate(new TouchDelegate(delegateArea, checkBox));
                }
            });

            checkBox.setOnCheckedChangeListener(this);
        }

        public void setRowListener(RowListener rowListener) {
            this.rowListener = rowListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (rowListener != null) {
                rowListener.onRowChecked(getAdapterPosition(), compoundButton, b);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
        }

    }

    // Group title row; a click on its detail view resolves, through onRowClick, to the header's
    // classId.
    public static class SubclassTitleVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public TextView detailView;
        public RowListener rowListener;

        public SubclassTitleVH(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            detailView = (TextView) itemView.findViewById(R.id.tv_detail);
            detailView.setOnClickListener(this);
        }

        public void setRowListener(RowListener rowListener) {
            this.rowListener = rowListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (rowListener != null) {
                rowListener.onRowClick(getAdapterPosition(), view);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    public static class HeadVH extends RecyclerView.ViewHolder {
        public TextView titleView;

        public HeadVH(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    // Row item for a class title above its subclass coupons; classId is the value onRowClick
    // reports for it.
    public static class SubclassHeader {
        public String className;
        public int classId;
    }

    // Callbacks from the holders to the adapter, where pos is the holder's adapter position.
    public interface RowListener {
        void onRowClick(int pos, View row);

        void onRowChecked(int pos, CompoundButton checkBox, boolean isChecked);
    }
}
