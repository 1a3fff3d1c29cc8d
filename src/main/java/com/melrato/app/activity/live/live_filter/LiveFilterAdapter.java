/*
 * Renders filter groups as rows, each a title over a wrapping FlexboxLayout of option chips, and
 * keeps at most one option selected per group. setGroups stores copies of the given groups and
 * options. Each bind rebuilds one row's chips and attaches click handlers that toggle the tapped
 * option, clear the others and notify the FilterListener. For the group titled "课程阶段", the handler
 * also rebuilds a "知识点" group from the chosen option's children by calling setGroups again.
 * MyViewHolder holds the chip views and the theme colours that style them.
 */
package com.melrato.app.activity.live.live_filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.google.android.flexbox.FlexboxLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.ThemeColorUtil;
import app.util.ViewUtils;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LiveFilterAdapter extends RecyclerView.Adapter<LiveFilterAdapter.MyViewHolder> {

    /**
     * Holds the live state that the listener reads through getGroups; click handlers change
     * FilterOption.selected on these objects in place.
     */
    public List<FilterGroup> groups = new ArrayList<>();
    public FilterListener listener;

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public List<FilterGroup> getGroups() {
        return groups;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.list_item_live_filter_group, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Copies every group and option into new objects, so toggling a selection never touches the
     * caller's options. Children lists are still shared by reference, and a selection made in a
     * copy is not written back to them. A null options list stays null.
     */
    public void setGroups(List<FilterGroup> groups) {
        List<FilterGroup> tmpGroups = new ArrayList<>();
        for (FilterGroup group : groups) {
            FilterGroup tmpGroup = new FilterGroup();
            tmpGroup.title = group.title;
            if (group.options != null) {
                tmpGroup.options = new ArrayList<>();
                for (FilterOption option : group.options) {
                    FilterOption tmpOption = new FilterOption();
                    tmpOption.label = option.label;
                    tmpOption.children = option.children;
                    tmpOption.value = option.value;
                    tmpOption.selected = option.selected;
                    tmpGroup.options.add(tmpOption);
                }
            }
            tmpGroups.add(tmpGroup);
        }
        this.groups = tmpGroups;
        notifyDataSetChanged();
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        if (position < 0 || position >= groups.size()) return;

        FilterGroup group = groups.get(position);
        // A null options list counts as empty, giving a titled row with no chips.
        List<FilterOption> optionList = group.options == null ? Collections.emptyList() : group.options;

        holder.nameView.setText(group.title);
        // Clears chips left from an earlier bind of this recycled holder, so that optionViews
        // lines up index for index with optionList, which the click handler relies on.
        holder.flexboxLayout.removeAllViews();
        holder.optionViews.clear();

        if (optionList.size() > 0) {
            for (FilterOption option : optionList) {
                SuperTextView superTextView = holder.createOptionView(option);
                holder.flexboxLayout.addView(superTextView);
                // Called after addView, so the chip already has the FlexboxLayout's layout params.
                // The last two arguments get 14 dp and the first two get zero.
                ViewUtils.setMargins(
                        superTextView,
                        0,
                        0,
                        DensityUtils.dpToPx(holder.itemView.getContext(), 14.0F),
                        DensityUtils.dpToPx(holder.itemView.getContext(), 14.0F)
                );
                holder.optionViews.add(superTextView);
                superTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // Tapping toggles, so tapping the selected chip leaves the group with
                        // nothing selected.
                        if (option.selected) {
                            option.selected = false;
                        } else {
                            option.selected = true;
                        }
                        holder.updateOptionView(superTextView, option.selected);
                        // Clears every other option in both data and view, relying on the shared
                        // index of optionViews and optionList. For example, tapping chip 2 of 4
                        // unselects options 0, 1 and 3.
                        for (int i = 0; i < holder.optionViews.size(); i++) {
                            if (superTextView != holder.optionViews.get(i)) {
                                optionList.get(i).selected = false;
                                holder.updateOptionView(holder.optionViews.get(i), false);
                            }
                        }
                        // With no listener set, nothing is reported and the "知识点" group is never
                        // rebuilt. onFilterChanged runs before that rebuild, so at that moment
                        // getGroups still returns the old list.
                        if (listener != null) {
                            listener.onFilterChanged();
                            if ("课程阶段".equals(group.title)) {
                                // Works on a copy of the list: it drops any group titled "知识点",
                                // then, if the tapped option is now selected and has children,
                                // appends a new one built from them. For example, [课程阶段, A, 知识点]
                                // becomes [课程阶段, A, new 知识点] on selecting, or [课程阶段, A] on
                                // deselecting.
                                List<FilterGroup> filterGroups = new ArrayList<>();
                                filterGroups.addAll(groups);
                                for (Iterator<FilterGroup> iterator = filterGroups.iterator(); iterator.hasNext(); ) {
                                    if ("知识点".equals(iterator.next().title)) {
                                        iterator.remove();
                                    }
                                }
                                if (option.selected && option.children.size() > 0) {
                                    FilterGroup filterGroup = new FilterGroup();
                                    filterGroup.title = "知识点";
                                    filterGroup.options = option.children;
                                    filterGroups.add(filterGroup);
                                }

                                // setGroups copies again and redraws every row, so all
                                // FilterOption objects are replaced. Chips in the new "知识点" group
                                // start from the children's own selected flags.
                                setGroups(filterGroups);
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public FlexboxLayout flexboxLayout;
        public List<SuperTextView> optionViews = new ArrayList<>();

        /**
         * Field initializers run after super(view), so itemView is already set when these dp sizes
         * and theme colours are resolved, once per holder.
         */
        public int padding = DensityUtils.dpToPx(itemView.getContext(), 8.0F);
        public int textColor = ThemeColorUtil.resolveColor(itemView.getContext(), R.attr.textColorPrimary, R.color.textColorPrimary);
        public int selectedColor = ThemeColorUtil.resolveColor(itemView.getContext(), R.attr.brandColorGreen, R.color.brandColorGreen);
        public int borderColor = ThemeColorUtil.resolveColor(itemView.getContext(), R.attr.borderColor, R.color.borderColor);

        public int selectedBorderColor = ThemeColorUtil.resolveColor(itemView.getContext(), R.attr.statusColorGreen, R.color.statusColorGreen);

        public MyViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            flexboxLayout = view.findViewById(R.id.flexbox_layout1);
        }

        /**
         * Chips are created in code with 8 dp padding and styled from the option's current
         * selected flag.
         */
        public SuperTextView createOptionView(FilterOption option) {
            SuperTextView view = new SuperTextView(itemView.getContext());
            view.setText(option.label);
            view.setPadding(padding, padding, padding, padding);
            updateOptionView(view, option.selected);
            return view;
        }

        /**
         * Selected chips get selectedColor text and stroke on a selectedBorderColor fill.
         * Unselected chips use textColor, with borderColor for both fill and stroke. Stroke width
         * 1 dp and corner 6 dp stay the same in both states.
         */
        public void updateOptionView(SuperTextView view, boolean selected) {
            view.setTextColor(selected ? selectedColor : textColor);
            view.setSolid(selected ? selectedBorderColor : borderColor);
            view.setStrokeWidth((float) DensityUtils.dpToPx(1.0F));
            view.setStrokeColor(selected ? selectedColor : borderColor);
            view.setCorner((float) DensityUtils.dpToPx(6.0F));
        }

        /**
         * Only restyles the other chips; their FilterOption.selected values stay unchanged.
         */
        public void deselectOthers(SuperTextView view) {
            for (SuperTextView v : optionViews) {
                if (view != v) {
                    updateOptionView(v, false);
                }
            }
        }

    }

    /**
     * The click handler matches title against literal group names; options may be null.
     */
    public static class FilterGroup {
        public String title;
        public List<FilterOption> options;
    }

    /**
     * value is carried through setGroups but not read here. children defaults to an empty list, so
     * an option without children never adds a "知识点" group.
     */
    public static class FilterOption {
        public String label;
        public String value;
        public boolean selected = false;
        public List<FilterOption> children = Collections.emptyList();
    }

    /**
     * Called after each chip tap with no arguments; the current selection is read from getGroups.
     */
    public interface FilterListener {
        void onFilterChanged();
    }

}
