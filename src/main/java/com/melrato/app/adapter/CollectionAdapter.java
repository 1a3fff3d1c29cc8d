/*
 * Turns a user's collected entries into a flat list for a LoadMoreAdapter, showing each entry as a
 * section header followed by one child row. Header titles come from a map of second-level
 * SkillTree node ids to their text, built on the first updateData call and reused after that. View
 * types follow the item class at each position. A tap on a child row opens CourseActivity with
 * that entry's video id, progress, title and header name.
 */
package com.melrato.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.study.course.CourseActivity;
import com.melrato.app.bean.course.CourseTransPackage;
import com.melrato.app.bean.skilltree.SkillTree;
import com.melrato.app.bean.user.collection.Collect;
import com.melrato.app.widget.BaseViewHolder;
import com.melrato.app.widget.CircleProgress;
import com.melrato.app.widget.LoadMoreAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionAdapter extends LoadMoreAdapter {
    public static final int TYPE_PARENT = 0;
    public static final int TYPE_CHILD = 1;
    public Context context;
    public List<Object> items;
    /**
     * Built lazily from node ids to their text; once filled it is never rebuilt, so rootTree is
     * ignored on later calls.
     */
    public Map<Integer, String> parentNames;
    public SkillTree skillTree;


    public BaseViewHolder.ViewHolderClickListener itemClickListener = new BaseViewHolder.ViewHolderClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            // The cast holds because only ChildViewHolder receives this listener, so every
            // position reported here is a child row.
            ChildItem childItem = (ChildItem) items.get(position);
            CourseTransPackage tranPackage = new CourseTransPackage();
            // Both parent ids are fixed at -1 rather than taken from the tree.
            tranPackage.setTop_parent_id(-1);
            tranPackage.setParent_id(-1);
            tranPackage.setId(childItem.collect.getVideo_id());
            tranPackage.setProgress(childItem.collect.getProgress());
            tranPackage.setCourse_name(childItem.collect.getTitle());
            tranPackage.setParent_name(childItem.parentName);
            CourseActivity.start(context, tranPackage);
        }
    };

    public CollectionAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView);
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemType(int position) {
        // Only ParentItem rows are headers; every other item is treated as a child.
        if (items.get(position) instanceof ParentItem) {
            return TYPE_PARENT;
        } else {
            return TYPE_CHILD;
        }
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * A null or empty result replaces the list with an empty one.
     */
    public void updateData(SkillTree rootTree, List<Collect> result) {
        List<Object> itemList = new ArrayList<>();
        if (result == null || result.size() == 0) {
            this.items = itemList;
            notifyDataSetChanged();
            return;
        }


        // Only the second level of rootTree is indexed: the ids of top nodes are not added, and
        // top nodes without children are skipped. Example: a top node with children 12 "A" and 13
        // "B" yields {12: A, 13: B}.
        if (parentNames == null) {
            parentNames = new HashMap<>();
            List<SkillTree> topNodes = rootTree.getNodes();
            for (SkillTree tree : topNodes) {
                List<SkillTree> childNodes = tree.getNodes();
                if (childNodes == null) {
                    continue;
                }
                for (SkillTree node : childNodes) {
                    parentNames.put(node.getId(), node.getText());
                }
            }
        }

        // Entries whose parent id has no name are dropped. Each kept entry gets its own header,
        // even when the previous entry has the same one. Example: X and Y under parent 12, plus Z
        // under an unknown 40, give header A, X, header A, Y.
        for (Collect collect : result) {
            if (parentNames.get(collect.getParent()) == null) {
                continue;
            }
            ParentItem parentItem = new ParentItem();
            parentItem.title = parentNames.get(collect.getParent());
            itemList.add(parentItem);

            ChildItem childItem = new ChildItem();
            childItem.collect = collect;
            childItem.parentName = parentItem.title;
            itemList.add(childItem);

        }
        // A new list replaces the old one instead of being edited, and then the whole view
        // refreshes.
        this.items = itemList;
        notifyDataSetChanged();
    }

    @Override
    public int getRealItemCount() {
        // Counts both the header and the child rows held in items.
        return items.size();
    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        View view;
        if (viewType == TYPE_PARENT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_collection_parent, parent, false);
            viewHolder = new ParentViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_collection_child, parent, false);
            viewHolder = new ChildViewHolder(view);
            // Only child rows are clickable; header holders get no listener.
            viewHolder.setClickListener(itemClickListener);
        }
        return viewHolder;
    }

    public static class ParentViewHolder extends BaseViewHolder<ParentItem> {
        public TextView titleView;

        public ParentViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews() {
            this.titleView = (TextView) findView(R.id.tv_title);
        }

        @Override
        public void bind(ParentItem obj) {
            titleView.setText(obj.title);
        }
    }

    public static class ChildViewHolder extends BaseViewHolder<ChildItem> implements View.OnClickListener {
        public TextView titleView;
        public TextView subtitleView;
        public View container;
        public CircleProgress progressView;

        public ChildViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews() {
            this.titleView = (TextView) findView(R.id.tv_title);
            this.subtitleView = (TextView) findView(R.id.tv_subtitle);
            this.container = findView(R.id.ll_video_container);
            this.progressView = (CircleProgress) findView(R.id.cp_progress);
            this.itemView.setOnClickListener(this);
        }
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Forwards to BaseViewHolder's onItemClick with the current adapter position.
            onItemClick(getAdapterPosition(), v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        public void bind(ChildItem childItem) {
            titleView.setText(childItem.collect.getTitle());
            subtitleView.setText(childItem.collect.getDesp());
            // The progress ring shows only for entries with a positive video id; otherwise its
            // container is hidden.
            if(childItem.collect.getVideo_id() > 0){
                float percent = childItem.collect.getProgress();
                progressView.setProgress(percent);
                container.setVisibility(View.VISIBLE);
            }else{
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Child row data: the collected entry plus its header text, which is also passed to the course
     * page.
     */
    public static class ChildItem {
        public String parentName;
        public Collect collect;
    }

    /**
     * Header row data holding the parent node's name.
     */
    public static class ParentItem {
        public String title;
    }
}
