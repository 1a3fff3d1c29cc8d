/*
 * Stores a three-level skill tree from a server response in three local tables and answers parent
 * lookups from them. updateTree saves the tree only when forced or when the cache check fails.
 * saveTree walks top nodes, their children and their grandchildren, writing each node's id and
 * text and linking each child to its parent's id. getParentIds walks back up from a third-level id
 * through those stored links.
 */
package com.melrato.app.function.skilltree;

import android.content.Context;

import com.melrato.app.bean.skilltree.SecondLevelTb;
import com.melrato.app.bean.skilltree.SkillTree;
import com.melrato.app.bean.skilltree.SkillTreeResponse;
import com.melrato.app.bean.skilltree.ThirdLevelTb;
import com.melrato.app.bean.skilltree.TopLevelTb;
import com.melrato.app.database.SecondLevelDao;
import com.melrato.app.database.ThirdLevelDao;
import com.melrato.app.database.TopLevelDao;

import java.util.List;

public class SkillTreeManager {
    public TopLevelDao topLevelDao;
    public SecondLevelDao secondLevelDao;
    public ThirdLevelDao thirdLevelDao;

    public Context context;

    public SkillTreeManager(Context context) {
        this.context = context;
        topLevelDao = new TopLevelDao(context);
        secondLevelDao = new SecondLevelDao(context);
        thirdLevelDao = new ThirdLevelDao(context);
    }

    public void updateTree(SkillTreeResponse response, boolean isForce) {
        if (isForce || !isCached()) {
            //存储数据或强制更新数据
            saveTree(response);
        }
    }

    /**
     * 判断是否缓存过技能树
     */
    private boolean isCached() {
        boolean flag = true;
        // Only a null result from one of the three queryAll calls marks the tree as uncached; an
        // empty result counts as cached.
        if (topLevelDao.queryAll() == null || secondLevelDao.queryAll() == null || thirdLevelDao.queryAll() == null) {
            flag = false;
        }
        return flag;
    }

    private void saveTree(SkillTreeResponse response) {
        // A missing tree or missing top-level list leaves the tables untouched.
        if (response.getSkillTree() == null || response.getSkillTree().getNodes() == null) {
            return;
        }
        List<SkillTree> topSkilltrees = response.getSkillTree().getNodes();
        for (SkillTree topSkilltree : topSkilltrees) {
            //存入数据库
            TopLevelTb topLevelTb = new TopLevelTb();
            topLevelTb.id = topSkilltree.getId();
            topLevelTb.desc = topSkilltree.getText();
            // This method never deletes rows, so nodes missing from a newer response stay in the
            // tables.
            topLevelDao.insertOrUpdate(topLevelTb);
            List<SkillTree> secondLevels = topSkilltree.getNodes();
            // A node without children ends the descent for that branch only; later siblings are
            // still saved.
            if (secondLevels == null) {
                continue;
            }
            for (SkillTree secondLevel : secondLevels) {
                SecondLevelTb secondLevelTb = new SecondLevelTb();
                secondLevelTb.id = secondLevel.getId();
                secondLevelTb.desc = secondLevel.getText();
                secondLevelTb.parent_id = topLevelTb.id;
                secondLevelDao.insertOrUpdate(secondLevelTb);
                List<SkillTree> thirdLevels = secondLevel.getNodes();
                if (thirdLevels == null) {
                    continue;
                }
                for (SkillTree thirdLevel : thirdLevels) {
                    ThirdLevelTb thirdLevelTb = new ThirdLevelTb();
                    thirdLevelTb.id = thirdLevel.getId();
                    thirdLevelTb.desc = thirdLevel.getText();
                    thirdLevelTb.parent_id = secondLevelTb.id;
                    //存入数据库
                    thirdLevelDao.insertOrUpdate(thirdLevelTb);
                }
            }
        }
    }

    /**
     * 根据知识点id得到父级id信息
     *
     * @return int[]
     * tagIds[0]为一级知识点id
     * tagIds[1]为二级知识点id
     */
    public int[] getParentIds(int id) {
        try {
            // For example, a third-level id 7 whose parent is second-level 3, under top-level 1,
            // returns {1, 3}.
            int[] tagIds = new int[]{0, 0};
            ThirdLevelTb thirdLevel = thirdLevelDao.findById(id);
            // Any exception during the two lookups, such as a missing row, makes the method return
            // null instead of an array, so callers must check for null.
            SecondLevelTb secondLevel = secondLevelDao.findById(thirdLevel.parent_id);
            tagIds[0] = secondLevel.parent_id;
            tagIds[1] = thirdLevel.parent_id;
            return tagIds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
