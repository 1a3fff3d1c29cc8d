/*
 * Recursive node of the knowledge-point tree. Each node can hold child nodes of the same type, and
 * questions_count pairs the total and the done question counts.
 */
package com.melrato.app.bean.skilltree;

import java.io.Serializable;
import java.util.List;

/**
 * 知识点树的一个节点；nodes 为下一级节点，叶子节点的 nodes 可为空。
 */
public class SkillTree implements Serializable {

    public int id;
    public String text;
    public int parent_id;
    /**
     * [题目总数, 已做题数]
     */
    public int[] questions_count;
    public List<SkillTree> nodes;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int[] getQuestions_count() {
        return questions_count;
    }

    public List<SkillTree> getNodes() {
        return nodes;
    }

    @Override
    public String toString() {
        // Prints nodes recursively through their own toString, so a deep tree yields a long
        // string.
        return "SkillTree{id=" + id + ", text='" + text + '\'' + ", nodes=" + nodes + '}';
    }
}
