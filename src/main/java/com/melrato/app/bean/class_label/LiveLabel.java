/*
 * Models a label that can hold child labels of its own type, one level of a label tree.
 */
package com.melrato.app.bean.class_label;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 一个标签；系统课的标签带有其下的知识点标签。
 */
public class LiveLabel implements Serializable {

    public int label_id;
    public String label_name;
    public List<LiveLabel> knowledge_labels;

    public int getLabel_id() {
        return label_id;
    }

    public String getLabel_name() {
        return label_name;
    }

    /**
     * Never null; a missing list gives the shared immutable empty list.
     */
    public List<LiveLabel> getKnowledge_labels() {
        // Writing to the returned list throws UnsupportedOperationException when knowledge_labels
        // is null.
        return knowledge_labels == null ? Collections.<LiveLabel>emptyList() : knowledge_labels;
    }
}
