/*
 * Bundles skill-tree detail: node list, lock, unlocked and finished flags, and the tree itself.
 */
package app.skilltree.data;

import com.melrato.app.bean.skilltree.SkillLock;
import com.melrato.app.bean.skilltree.SkillTree;

import java.util.List;

/**
 * 技能树详情相关数据
 */
public class SkillTreeData {

    public List<SkillTreeNode> nodes;//技能点树
    public SkillLock lock;//技能点的锁
    public boolean unlocked;//是否解锁并且拥有权限
    public boolean finished;
    public SkillTree skillTree;//当前技能树
}
