/*
 * Shows a learning path in a RecyclerView where position 0 is a header with the overall completion
 * percentage and a mode switch, and every later position is one LearnMap row. setLearnMaps turns
 * the maps into LearnItem rows, looks up each row's top and parent node in the SkillTree loaded by
 * the constructor, puts a HeaderItem first and keeps a full copy in allItems. That copy lets the
 * "hide finished" filter be applied and cleared without rebuilding rows. The chosen mode is stored
 * through SpUtil under "show_all_target_knowledge" and reapplied after each setLearnMaps. Clicks
 * from both holder types go through itemClickListener, which opens the mode dialog, opens a course
 * or reports a locked row.
 */
package com.melrato.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.study.course.CourseActivity;
import com.melrato.app.bean.course.CourseTransPackage;
import com.melrato.app.bean.learnmap.LearnMap;
import com.melrato.app.bean.skilltree.SkillTree;
import com.melrato.app.widget.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.skilltree.SkillTreeStore;
import app.util.ClickUtils;
import app.util.SpUtil;
import app.util.ThemeColorUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LearningNewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 2;

    /**
     * items is the list the RecyclerView shows and may be filtered; allItems is the unfiltered
     * list with the header at index 0, and isFiltered tells which of the two items currently
     * matches.
     */
    public Context context;
    public SkillTree skillTree;
    public boolean showFullPath = false;
    public boolean isFiltered = false;
    public List<Object> items = new ArrayList<>();
    public List<Object> allItems = new ArrayList<>();
    public LearnMapClickListener clickListener;

    /**
     * Static, so every instance shares them and the last constructor call wins; the static
     * ProgressViewHolder reads them through the getters because it has no adapter reference.
     */
    public static int orangeColor;
    public static int greenColor;

    /**
     * A null list is ignored; otherwise rows are rebuilt from scratch, so isFiltered is reset
     * until the stored mode is reapplied at the end.
     */
    public void setLearnMaps(List<LearnMap> learnMaps) {
        if (learnMaps == null) {
            return;
        }
        isFiltered = false;

        if (items.size() > 0) {
            items.clear();
        }

        int count = learnMaps.size(); // 总数
        int finishedCount = 0; // 完成总数
        int progress = 0; // 完成进度
        HeaderItem header = new HeaderItem();
        // Holds the final map, or null for an empty list.
        header.lastMap = learnMaps.isEmpty() ? null : learnMaps.get(learnMaps.size() - 1);
        int currentIndex = 0; // 当前index
        for (LearnMap learnMap : learnMaps) {
            if (learnMap.getLearnState() == LearnMap.LearnState.FINISHED || learnMap.getLearnState() == LearnMap.LearnState.FINISHED_FORCE) {
                finishedCount++;
            }

            int topId = 0;
            String topName = "";
            int parentId = 0;
            String parentName = "";

            // Searches three levels (top node, node, sub-node) for a sub-node whose id equals the
            // map's id; top nodes without children are skipped, and with no match the ids stay 0
            // and the names empty.
            if (skillTree != null) {
                // 获取父节点
                List<SkillTree> topNodes = skillTree.getNodes();
                for (SkillTree topNode : topNodes) {
                    int topNodeId = topNode.getId();
                    String topNodeName = topNode.getText();
                    List<SkillTree> nodes = topNode.getNodes();
                    if (nodes == null) {
                        continue;
                    }
                    for (SkillTree skillTree : nodes) {
                        int nodeId = skillTree.getId();
                        String nodeName = skillTree.getText();
                        List<SkillTree> subNodes = skillTree.getNodes();
                        for (SkillTree subNode : subNodes) {
                            if (subNode.getId() == learnMap.getId()) {
                                topId = topNodeId;
                                topName = topNodeName;
                                parentId = nodeId;
                                parentName = nodeName;
                                break;
                            }
                        }
                    }
                }
            }

            LearnItem learnItem = new LearnItem();
            learnItem.learnMap = learnMap;
            learnItem.topParentId = topId;
            learnItem.topParentName = topName;
            learnItem.parentId = parentId;
            learnItem.parentName = parentName;

            // Only the final map is marked, so its row hides the connector line below its dot.
            if (currentIndex == learnMaps.size() - 1) {
                learnItem.isLastItem = true;
            } else {
                learnItem.isLastItem = false;
            }

            items.add(learnItem);

            currentIndex++;
        }

        // Example: 3 of 8 maps finished gives 3/8 = 0.375, times 100 is 37.5, rounded to 38. For
        // an empty list 0f/0f is NaN and Math.round(NaN) returns 0, so the header shows 0%.
        progress = Math.round(((float) finishedCount / (float) count) * 100);
        header.progressPercent = progress;
        // The header is inserted at index 0 after the rows are built, which getItemViewType relies
        // on to treat position 0 as the header.
        items.add(0, header);

        if (allItems.size() > 0) {
            allItems.clear();
        }
        // Snapshot taken before any filtering, so clearFilter can later restore the finished rows.
        allItems.addAll(items);

        notifyDataSetChanged();

        // The stored value defaults to true (show everything); showFullPath is its inverse, so
        // true here means finished rows get hidden.
        showFullPath = !SpUtil.get(context, "show_all_target_knowledge", true);
        if (showFullPath) {
            applyUnfinishedFilter();
        }
    }

    public void setShowFullPath(boolean showFullPath) {
        this.showFullPath = showFullPath;
    }

    /**
     * Does nothing if the filter is already on. It reads allItems.get(0) as the header, so
     * setLearnMaps must have filled allItems first.
     */
    private void applyUnfinishedFilter() {
        if (isFiltered) {
            return;
        }
        if (allItems != null) {
            List<Object> newItems = new ArrayList<>();
            newItems.add(allItems.get(0));

            // The header is skipped by the instanceof check because it was added above; only rows
            // whose state is neither FINISHED nor FINISHED_FORCE are kept.
            for (Object object : allItems) {
                if (object instanceof LearnItem) {
                    LearnItem learnItem = (LearnItem) object;
                    if (learnItem.learnMap.getLearnState() != LearnMap.LearnState.FINISHED &&
                            learnItem.learnMap.getLearnState() != LearnMap.LearnState.FINISHED_FORCE) {
                        newItems.add(object);
                    }
                }
            }

            // items is pointed at the new list rather than filled in place, so the old list and
            // allItems stay separate objects.
            items.clear();
            items = newItems;

            notifyDataSetChanged();

            isFiltered = true;
        }
    }

    /**
     * Copies every row back from allItems into the shown list; does nothing when no filter is
     * active.
     */
    private void clearFilter() {
        if (!isFiltered) {
            return;
        }
        if (allItems != null) {
            items.clear();
            items.addAll(allItems);

            notifyDataSetChanged();

            isFiltered = false;
        }
    }

    /**
     * The skill tree is loaded once here; later setLearnMaps calls resolve parent names against
     * this same tree.
     */
    public LearningNewAdapter(Context context, LearnMapClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.skillTree = SkillTreeStore.load(context);

        orangeColor = ThemeColorUtil.resolveColor(context, R.attr.brandColorOrange, R.color.brandColorOrange);
        greenColor = ThemeColorUtil.resolveColor(context, R.attr.brandColorGreen, R.color.brandColorGreen);
    }

    public static int getOrangeColor() {
        return orangeColor;
    }

    public static int getGreenColor() {
        return greenColor;
    }

    /**
     * Both holder types get the same itemClickListener, so every click is handled in one place by
     * position and view id.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        if (viewType == TYPE_HEADER) {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_learn_map_header, parent, false);
            baseViewHolder = new ProgressViewHolder(header);
            baseViewHolder.setClickListener(itemClickListener);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_target_learn_new, parent, false);
            baseViewHolder = new LearnItemViewHolder(itemView);
            baseViewHolder.setClickListener(itemClickListener);
        }
        return baseViewHolder;
    }

    public BaseViewHolder.ViewHolderClickListener itemClickListener = new BaseViewHolder.ViewHolderClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            // 防抖动
            if (ClickUtils.isFastClick()) {
                return;
            }

            // The position comes from the holder and is checked against the list currently shown,
            // which may have shrunk through filtering.
            if (position < 0 || position >= items.size()) {
                return;
            }

            if (view.getId() == R.id.iv_switch) {
                // This local array shadows the adapter's items list inside this block.
                final String[] items = new String[]{"显示完整路径", "隐藏已完成知识点"};
                AlertDialog alertDialog = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Option 0 stores true and shows every row; option 1 stores false and
                        // hides finished rows. The stored value is read again on the next
                        // setLearnMaps.
                        if (i == 0) {
                            SpUtil.put(context, "show_all_target_knowledge", true);
                            setShowFullPath(false);
                            clearFilter();
                        } else {
                            SpUtil.put(context, "show_all_target_knowledge", false);
                            setShowFullPath(true);
                            applyUnfinishedFilter();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    }
                }).create();

                alertDialog.show();
            } else {
                // The header only listens on its switch, so any other click comes from a row's
                // itemView and this position holds a LearnItem.
                LearnItem learnItem = (LearnItem) items.get(position);

                // Locked rows go to the host's listener; an open row with a video starts
                // CourseActivity with its parent ids and names from the skill-tree lookup; an open
                // row without a video does nothing.
                if (learnItem.learnMap.getLearnState() == LearnMap.LearnState.LOCKED) {
                    if (clickListener != null) {
                        clickListener.onLockedItemClick(position, learnItem.learnMap);
                    }
                } else if (learnItem.learnMap.getVideo() != null) {
                    CourseTransPackage courseTransPackage = new CourseTransPackage();
                    courseTransPackage.setTop_parent_id(learnItem.topParentId);
                    courseTransPackage.setParent_id(learnItem.parentId);
                    courseTransPackage.setId(learnItem.learnMap.getVideo().getVideo_id());
                    courseTransPackage.setProgress(learnItem.learnMap.getVideo().getProgress());
                    courseTransPackage.setCourse_name(learnItem.learnMap.getText());
                    courseTransPackage.setParent_name(learnItem.parentName);

                    CourseActivity.start(context, courseTransPackage);
                }
            }
        }
    };

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Passes the raw Object; the holder created for this position's view type decides whether
        // it is a HeaderItem or a LearnItem.
        holder.bindData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Works for both full and filtered lists because each keeps the header at index 0.
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    public static class ProgressViewHolder extends BaseViewHolder<HeaderItem> implements View.OnClickListener {
        public TextView progressText;
        public ProgressBar progressBarLow;
        public ProgressBar progressBarHigh;
        public View switchView;

        public ProgressViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews() {
            progressText = (TextView) findView(R.id.tv_progress);
            progressBarLow = (ProgressBar) findView(R.id.progressBar);
            progressBarHigh = (ProgressBar) findView(R.id.progressBar2);
            switchView = findView(R.id.iv_switch);

            // Only the switch icon is clickable in the header.
            switchView.setOnClickListener(this);
        }

        @Override
        public void bindData(HeaderItem headerItem) {
            progressText.setText(headerItem.progressPercent + "%");
            // Above 50 the second bar and green text are used, otherwise the first bar and orange
            // text: 51 shows green, 50 shows orange.
            if (headerItem.progressPercent > 50) {
                progressBarLow.setVisibility(View.GONE);
                progressBarHigh.setVisibility(View.VISIBLE);
                progressBarHigh.setProgress(headerItem.progressPercent);
            } else {
                progressBarHigh.setVisibility(View.GONE);
                progressBarLow.setVisibility(View.VISIBLE);
                progressBarLow.setProgress(headerItem.progressPercent);
            }

            progressText.setTextColor(headerItem.progressPercent > 50 ? getGreenColor() : getOrangeColor());
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Forwards the current adapter position and the clicked view, so itemClickListener can
            // tell the switch apart by view id.
            dispatchClick(getAdapterPosition(), v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public static class LearnItemViewHolder extends BaseViewHolder<LearnItem> implements View.OnClickListener {
        public TextView titleView;
        public TextView stateView;
        public TextView difficultyView;
        public ImageView landmarkView;
        public ImageView stateIconView;
        public View topLine;
        public View bottomLine;
        public View dotView;
        public View topSpacer;

        public CourseListAdapter.OnCourseClickListener clickListener;

        public LearnItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews() {
            // The whole row is clickable; the click reaches itemClickListener through
            // dispatchClick.
            itemView.setOnClickListener(this);

            titleView = (TextView) findView(R.id.tv_title);
            stateView = (TextView) findView(R.id.tv_state);
            difficultyView = (TextView) findView(R.id.tv_diffculty);
            landmarkView = (ImageView) findView(R.id.iv_landmark);
            stateIconView = (ImageView) findView(R.id.iv_state);
            topLine = findView(R.id.view_line);
            bottomLine = findView(R.id.view_line2);
            dotView = findView(R.id.view_dot);
        }

        @Override
        public void bindData(LearnItem learnItem) {
            LearnMap.LearnState state = learnItem.learnMap.getLearnState();

            // Only a type value of 2 shows the landmark icon.
            boolean isLandmark = learnItem.learnMap.getType() == 2;
            landmarkView.setVisibility(isLandmark ? View.VISIBLE : View.GONE);
            titleView.setText(learnItem.learnMap.getText());
            difficultyView.setText("难度 " + learnItem.learnMap.getDifficult());
            // Holders are reused, so the lock icon is hidden first and only the LOCKED case shows
            // it again.
            stateIconView.setVisibility(View.GONE);

            int position = getAdapterPosition();

            // Position 1 is the first row under the header, so its top connector line is hidden;
            // the last map's bottom line is hidden as well.
            topLine.setVisibility(position == 1 ? View.INVISIBLE : View.VISIBLE);
            bottomLine.setVisibility(learnItem.isLastItem ? View.INVISIBLE : View.VISIBLE);

            // Each state sets the dot background, the label and its colour; colours are resolved
            // from theme attributes with a colour resource as fallback.
            switch (state) {
                case FINISHED:
                    dotView.setBackgroundResource(R.drawable.round_5_bg_themecolor);
                    stateView.setText("已完成");
                    stateView.setTextColor(ThemeColorUtil.resolveColor(stateView.getContext(), R.attr.brandColorGreen, R.color.brandColorGreen));
                    break;
                case FINISHED_FORCE:
                    dotView.setBackgroundResource(R.drawable.round_5_bg_cc687386);
                    stateView.setText("已解锁");
                    stateView.setTextColor(ThemeColorUtil.resolveColor(stateView.getContext(), R.attr.textColorThird, R.color.textColorThird));
                    break;
                case LOCKED:
                    dotView.setBackgroundResource(R.drawable.round_5_bg_cc687386);
                    stateIconView.setVisibility(View.VISIBLE);
                    stateView.setText("未开始");
                    stateView.setTextColor(ThemeColorUtil.resolveColor(stateView.getContext(), R.attr.textColorThird, R.color.textColorThird));
                    break;
                case LEARNING:
                    dotView.setBackgroundResource(R.drawable.round_5_bg_yellow);
                    stateView.setText("进行中");
                    stateView.setTextColor(ThemeColorUtil.resolveColor(stateView.getContext(), R.attr.brandColorOrange, R.color.brandColorOrange));
                    break;
            }
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            dispatchClick(getAdapterPosition(), v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public static class HeaderItem {
        /**
         * Rounded completion, 0 to 100, of finished or force-finished maps.
         */
        public int progressPercent;
        public LearnMap lastMap;
    }

    public static class LearnItem {
        public LearnMap learnMap;
        public String topParentName;
        public String parentName;
        /**
         * Stay 0, and the names empty, when the map's id is not found in the skill tree.
         */
        public int topParentId;
        public int parentId;
        public boolean isLastItem;
    }

    @SuppressLint("NewApi")
    public static void setTiledProgressDrawable(@NonNull ProgressBar progressBar, @DrawableRes int drawableRes) {
        Drawable bmp = progressBar.getResources().getDrawable(drawableRes);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressDrawable(invokeDrawableMethod("tileify", progressBar, new Object[]{bmp, false}));
        } else {
            progressBar.setProgressDrawableTiled(bmp);
        }
    }

    /**
     * Looks up a method declared on ProgressBar with the given name and a (Drawable, boolean)
     * signature, makes it accessible and invokes it on thiz. Any exception is printed and null
     * returned.
     */
    public static Drawable invokeDrawableMethod(String name, Object thiz, Object[] args) {
        Drawable result = null;
        try {
            @SuppressWarnings("rawtypes")
            Class[] mParameterType = {Drawable.class, boolean.class};
            @SuppressWarnings("unchecked")
            Method m = ProgressBar.class.getDeclaredMethod(name, mParameterType);
            m.setAccessible(true);
            result = (Drawable) m.invoke(thiz, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only clicks on locked rows reach the host; other rows are handled inside the adapter.
     */
    public interface LearnMapClickListener {
        void onLockedItemClick(int position, LearnMap learnMap);
    }
}
