/*
 * Backs a RecyclerView that shows a learning path: a header row that summarizes the last node and
 * the share of finished nodes, followed by one row per LearnMap node. setData builds the rows and
 * fills in each node's parent and top-level ids from the skill tree loaded in the constructor. It
 * keeps an unfiltered snapshot in fullList, and filterFinished and restoreFullList swap
 * displayList between all rows and unfinished-only rows, guarded by the filtered flag. Every view
 * holder reports clicks to one shared listener. The header's switch icon opens a dialog that saves
 * the filter preference, and a node row either hands a locked node to NodeClickListener or opens
 * CourseActivity for its video.
 */
package com.melrato.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LearningAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 2;

    /**
     * Mirrors the negation of the "show_all_target_knowledge" preference; setData and the switch
     * dialog set it.
     */
    public boolean hideFinished = false;
    /**
     * True while displayList holds the unfinished-only subset. It keeps filterFinished and
     * restoreFullList from running twice in a row, and setData clears it because it rebuilds the
     * full list.
     */
    public boolean filtered = false;

    /**
     * The rows the RecyclerView actually shows. After setData, index 0 is always a HeaderItem,
     * which getItemViewType relies on. filterFinished replaces this list object, so any outside
     * reference to the old list goes stale.
     */
    public List<Object> displayList = new ArrayList<>();
    /**
     * Snapshot of the header plus every node row from the last setData; it is the source for both
     * filtering and restoring.
     */
    public List<Object> fullList = new ArrayList<>();

    public Context context;
    public SkillTree skillTree;
    public NodeClickListener nodeClickListener;
    /**
     * Shared by the header and item holders, which pass their adapter position and the clicked
     * view.
     */
    public BaseViewHolder.ViewHolderClickListener itemClickListener = new BaseViewHolder.ViewHolderClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            // Repeated clicks that ClickUtils judges too fast are dropped, so a quick double tap
            // cannot open two dialogs or start CourseActivity twice.
            if (ClickUtils.isFastClick()) {
                return;
            }
            // Drops positions outside the list, such as -1 when a holder has been detached
            // mid-click.
            if (position >= 0 && position < displayList.size()) {
                // Only the header's switch icon has this id. In the dialog, option 0 shows every
                // node and option 1 hides finished ones.
                if (view.getId() == R.id.iv_switch) {
                    new AlertDialog.Builder(context)
                            .setItems(new String[]{"显示完整路径", "隐藏已完成知识点"}, new DialogInterface.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == 0) {
                                        // Storing true means "show all", matching the default true
                                        // that setData reads back.
                                        SpUtil.put(context, "show_all_target_knowledge", true);
                                        setHideFinished(false);
                                        restoreFullList();
                                    } else {
                                        SpUtil.put(context, "show_all_target_knowledge", false);
                                        setHideFinished(true);
                                        filterFinished();
                                    }
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            })
                            .show();
                } else {
                    // Any click that is not on the switch comes from a node row, because the
                    // header registers only its switch icon. That makes the cast safe.
                    LearnNodeItem item = (LearnNodeItem) displayList.get(position);
                    // Locked nodes are left to the caller. An unlocked node without a video does
                    // nothing.
                    if (item.learnMap.getLearnState() == LearnMap.LearnState.LOCKED) {
                        if (nodeClickListener != null) {
                            nodeClickListener.onNodeClick(position, item.learnMap);
                        }
                    } else if (item.learnMap.getVideo() != null) {
                        // The ids and parent name come from setData's skill-tree search, and they
                        // stay 0 and "" when the node was not found there.
                        CourseTransPackage transPackage = new CourseTransPackage();
                        transPackage.setTop_parent_id(item.topParentId);
                        transPackage.setParent_id(item.parentId);
                        transPackage.setId(item.learnMap.getVideo().getVideo_id());
                        transPackage.setProgress(item.learnMap.getVideo().getProgress());
                        transPackage.setCourse_name(item.learnMap.getText());
                        transPackage.setParent_name(item.parentName);
                        CourseActivity.start(context, transPackage);
                    }
                }
            }
        }
    };

    public LearningAdapter(Context context, NodeClickListener nodeClickListener) {
        this.context = context;
        this.nodeClickListener = nodeClickListener;
        // Loaded once per adapter. If it is null, setData gives every node 0 ids and empty names.
        skillTree = SkillTreeStore.load(context);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        if (viewType == TYPE_HEADER) {
            viewHolder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_target_learn_header, parent, false));
            viewHolder.setClickListener(itemClickListener);
        } else {
            viewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_target_learn, parent, false));
            viewHolder.setClickListener(itemClickListener);

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        viewHolder.bind(displayList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, because both setData and filterFinished put the
        // HeaderItem first.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    public interface NodeClickListener {
        void onNodeClick(int position, LearnMap learnMap);
    }

    /**
     * Holds the last node of the data list and the finished share as a whole percent from 0 to
     * 100.
     */
    public static class HeaderItem {
        public LearnMap lastMap;
        public int progressPercent;
    }

    /**
     * One node row, along with the ids and names of its containing nodes from the skill tree.
     */
    public static class LearnNodeItem {
        public LearnMap learnMap;
        public int topParentId;
        public int parentId;
        public String topParentName;
        public String parentName;
    }

    public static class HeaderViewHolder extends BaseViewHolder<HeaderItem> implements View.OnClickListener {
        public TextView titleView;
        public TextView difficultyView;
        public TextView stateView;
        public TextView progressView;
        public MaterialProgressBar progressBar;
        public ImageView switchIcon;
        public ImageView landmarkIcon;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            onItemClick(getAdapterPosition(), v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        public void initViews() {
            titleView = (TextView) findView(R.id.tv_title);
            difficultyView = (TextView) findView(R.id.tv_diffcult);
            stateView = (TextView) findView(R.id.tv_state);
            progressView = (TextView) findView(R.id.tv_progress);
            progressBar = (MaterialProgressBar) findView(R.id.progressBar);
            switchIcon = (ImageView) findView(R.id.iv_switch);
            landmarkIcon = (ImageView) findView(R.id.iv_landmark);
            // Only the switch icon is clickable in the header, so header clicks always reach the
            // dialog branch.
            switchIcon.setOnClickListener(this);
        }

        @Override
        public void bind(HeaderItem item) {
            titleView.setText(item.lastMap.getText());
            difficultyView.setText("难度：" + item.lastMap.getDifficult());
            // Type 2 nodes show the landmark icon. INVISIBLE rather than GONE keeps the icon's
            // space in the layout.
            if (item.lastMap.getType() == 2) {
                landmarkIcon.setVisibility(View.VISIBLE);
            } else {
                landmarkIcon.setVisibility(View.INVISIBLE);
            }
            item.lastMap.getUnlocked();
            String state = "";
            // States other than these four leave the label text empty.
            switch (item.lastMap.getLearnState()) {
                case FINISHED:
                case FINISHED_FORCE:
                    state = "已完成";
                    break;
                case LOCKED:
                    state = "未解锁";
                    break;
                case LEARNING:
                    state = "正在进行";
                    break;
            }

            stateView.setText("状态：" + state);
            progressView.setText(item.progressPercent + "%");
            progressBar.setProgress(item.progressPercent);
        }

    }

    public static class ItemViewHolder extends BaseViewHolder<LearnNodeItem> implements View.OnClickListener {
        public TextView titleView;
        public ImageView iconView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            onItemClick(getAdapterPosition(), v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        public void initViews() {
            itemView.setOnClickListener(this);
            titleView = (TextView) findView(R.id.tv_content);
            iconView = (ImageView) findView(R.id.iv_icon);
        }

        @Override
        public void bind(LearnNodeItem item) {
            LearnMap map = item.learnMap;
            // FINISHED and FINISHED_FORCE get different icons here, although both count as
            // finished in progress and filtering.
            switch (map.getLearnState()) {
                case FINISHED:
                    iconView.setImageResource(R.drawable.icon_finish);
                    break;
                case LOCKED:
                    iconView.setImageResource(R.drawable.icon_locked);
                    break;
                case LEARNING:
                    iconView.setImageResource(R.drawable.icon_keep_on);
                    break;
                case FINISHED_FORCE:
                    iconView.setImageResource(R.drawable.icon_unlocked);
                    break;
            }
            titleView.setText(map.getText());
        }
    }

    public void setHideFinished(boolean hideFinished) {
        this.hideFinished = hideFinished;
    }

    /**
     * A null list is ignored. A non-null list needs at least one node, since the header takes its
     * last element.
     */
    public void setData(List<LearnMap> dataList) {
        if (dataList == null) {
            return;
        }
        filtered = false;
        if (displayList.size() > 0) {
            displayList.clear();
        }
        LearnNodeItem item;
        HeaderItem headerItem = new HeaderItem();
        // The header always describes the last node in the given order.
        headerItem.lastMap = dataList.get(dataList.size() - 1);
        int count = dataList.size();
        int finished = 0;
        List allNodes;
        List nodes;
        List subNodes;
        int topId, nodeId, topParentId, parentId;
        String topName, nodeName, topParentName, parentName;
        for (LearnMap map : dataList) {
            // Both finished states count toward progress.
            if (map.getLearnState() == LearnMap.LearnState.FINISHED || map.getLearnState() == LearnMap.LearnState.FINISHED_FORCE) {
                finished++;
            }

            // topParentName is reset before the branch so that the no-tree path also gets an empty name.
            topParentName = "";
            // Searches three levels of the tree (top nodes, then their nodes, then their
            // sub-nodes) for a sub-node whose id equals this map's id. The break leaves only the
            // innermost loop, so the search continues, and if an id appears under several parents,
            // the last match wins.
            if (skillTree != null) {
                allNodes = skillTree.getNodes();
                // Reset for each map, so a node with no match gets 0 ids and an empty parent name
                // instead of the previous node's values.
                topParentId = 0;
                parentId = 0;
                parentName = "";
                // Find the top-level node and the parent node that contain this map node
                for (Object topNode : allNodes) {
                    topId = ((SkillTree) topNode).getId();
                    topName = ((SkillTree) topNode).getText();
                    nodes = ((SkillTree) topNode).getNodes();
                    if (nodes == null) {
                        continue;
                    }
                    for (Object node : nodes) {
                        nodeId = ((SkillTree) node).getId();
                        nodeName = ((SkillTree) node).getText();
                        subNodes = ((SkillTree) node).getNodes();
                        for (Object subNode : subNodes) {
                            if (((SkillTree) subNode).getId() == map.getId()) {
                                topParentId = topId;
                                topParentName = topName;
                                parentId = nodeId;
                                parentName = nodeName;
                                break;
                            }
                        }
                    }
                }
            } else {
                topParentId = 0;
                parentId = 0;
                parentName = "";
            }

            item = new LearnNodeItem();
            item.learnMap = map;
            item.topParentId = topParentId;
            item.topParentName = topParentName;
            item.parentId = parentId;
            item.parentName = parentName;

            displayList.add(item);
        }

        // The share is rounded to the nearest whole percent. For example, 3 finished of 8 gives
        // 37.5, which rounds to 38.
        int progress = Math.round(finished * 1.0f / count * 100);
        headerItem.progressPercent = progress;
        // The header goes in after all node rows are built, which shifts the nodes to positions 1
        // through count.
        displayList.add(0, headerItem);

        if (fullList.size() > 0) {
            fullList.clear();
        }

        // fullList holds the same item objects as displayList, not copies.
        fullList.addAll(displayList);
        notifyDataSetChanged();
        // With no stored preference, the default true means "show all", so hideFinished starts
        // false.
        hideFinished = !SpUtil.getBoolean(context, "show_all_target_knowledge", true);
        if (hideFinished) {
            // The full list is shown and notified first, then narrowed if the preference says to
            // hide finished nodes.
            filterFinished();
        }
    }

    /**
     * Builds a new list from the header at fullList index 0 plus every unfinished node. That index
     * exists only after setData has run, and the dialog that calls this method lives on the
     * header, which setData creates.
     */
    private void filterFinished() {
        if (filtered) {
            return;
        }
        if (fullList != null) {
            List<Object> filterList = new ArrayList<>();
            filterList.add(fullList.get(0));

            LearnNodeItem node;
            Iterator<Object> iterator = fullList.iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                // The header is skipped here because it was already added first.
                if (next instanceof LearnNodeItem) {
                    node = (LearnNodeItem) next;
                    if (node.learnMap.getLearnState() != LearnMap.LearnState.FINISHED && node.learnMap.getLearnState() != LearnMap.LearnState.FINISHED_FORCE) {
                        filterList.add(next);
                    }
                }
            }

            displayList.clear();
            // displayList is replaced with the new list rather than refilled, and fullList stays
            // untouched for restoring.
            displayList = filterList;
            notifyDataSetChanged();
            filtered = true;
        }
    }

    /**
     * Copies every row back from fullList into the current displayList, undoing filterFinished.
     */
    private void restoreFullList() {
        // Already showing everything, so there is nothing to restore.
        if (!filtered) {
            return;
        }
        if (fullList != null) {
            displayList.clear();
            displayList.addAll(fullList);
            notifyDataSetChanged();
            filtered = false;
        }
    }
}
