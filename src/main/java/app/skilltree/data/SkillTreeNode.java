/*
 * One skill-tree node: index, its tree, courses and a locked flag.
 */
package app.skilltree.data;

import com.melrato.app.bean.Course;
import com.melrato.app.bean.skilltree.SkillTree;

import java.util.List;

public class SkillTreeNode {

    public int index;
    public SkillTree skillTree;
    public List<Course> courses;
    public boolean locked;

}
