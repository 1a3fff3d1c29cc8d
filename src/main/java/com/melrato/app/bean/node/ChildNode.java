/*
 * Leaf entry in the adapter's node tree, wrapping one Course.
 */
package com.melrato.app.bean.node;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.melrato.app.bean.Course;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ChildNode extends BaseNode {

    public Course course;

    public ChildNode(Course course) {
        this.course = course;
    }

    public Course getCourse() {
        return course;
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        // Returning null marks this node as a leaf, so the adapter has nothing to expand beneath
        // it.
        return null;
    }
}
