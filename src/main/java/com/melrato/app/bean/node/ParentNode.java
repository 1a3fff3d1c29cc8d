/*
 * Expandable tree node that pairs a SkillTreeNode with the child nodes shown under it. The
 * constructor stores the list reference as passed, so later changes to that list show up in
 * getChildNode.
 */
package com.melrato.app.bean.node;

import app.skilltree.data.SkillTreeNode;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ParentNode extends BaseExpandNode {

    public List<BaseNode> childNode;
    public SkillTreeNode parent;

    public ParentNode(List<BaseNode> childNode, SkillTreeNode parent) {
        this.childNode = childNode;
        this.parent = parent;
    }

    /**
     * Returns the wrapped SkillTreeNode, not the children.
     */
    public SkillTreeNode getItem() {
        return parent;
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }
}
