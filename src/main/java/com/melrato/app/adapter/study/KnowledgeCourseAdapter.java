/*
 * Builds a two-level collapsible list from parent and child nodes. getItemType picks a view type
 * for each node by its class. The constructor registers two node providers, one built with the
 * parent click listener and one with the subject id plus the child bind and click listeners. The
 * three nested interfaces are how callers receive parent clicks, child binds and child clicks from
 * those providers.
 */
package com.melrato.app.adapter.study;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrato.app.bean.node.ChildNode;
import com.melrato.app.bean.node.ParentNode;
import app.knowledge.adapter.KnowledgeCourseItemProvider;
import app.knowledge.adapter.KnowledgeParentProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class KnowledgeCourseAdapter extends BaseNodeAdapter {

    public static final int TYPE_PARENT = 1;
    public static final int TYPE_CHILD = 2;
    public static final int LAYOUT_PARENT = 1;
    public static final int LAYOUT_CHILD = 2;

    @Override
    public int getItemType(@NotNull List<? extends BaseNode> list, int i) {
        BaseNode node = list.get(i);
        // ParentNode is tested before ChildNode, so a ParentNode at index 0 gives 1 (TYPE_PARENT)
        // and a ChildNode gives 2.
        if (node instanceof ParentNode)
            return TYPE_PARENT;
        else if (node instanceof ChildNode)
            return TYPE_CHILD;
        // A node of any other class falls through to -1, which matches neither type constant.
        return -1;
    }

    public KnowledgeCourseAdapter(int subjectId, ParentClickListener parentClickListener, ChildBindListener childBindListener, ChildClickListener childClickListener) {
        super();
        addNodeProvider(new KnowledgeParentProvider(parentClickListener));
        // Only the child provider receives subjectId; the parent provider gets just its click
        // listener.
        addNodeProvider(new KnowledgeCourseItemProvider(subjectId, childBindListener, childClickListener));
    }

    public interface ParentClickListener {
        void onParentClick(ParentNode parentNode, int sectionPosition, int chapterPosition);
    }

    public interface ChildClickListener {
        void onChildClick(ChildNode childNode, int position);
    }

    public interface ChildBindListener {
        void onChildBind(ChildNode childNode, int position, BaseViewHolder helper);
    }
}
