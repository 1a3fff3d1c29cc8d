/*
 * Keeps one SkillTree in SnappyDB under the key "skilltree", opening the database through
 * SnappyDbProvider on every call.
 */
package app.skilltree;

import android.content.Context;

import com.melrato.app.bean.skilltree.SkillTree;
import com.snappydb.SnappydbException;

import app.db.SnappyDbProvider;

public class SkillTreeStore {

    /**
     * 加载技能树
     */
    public static SkillTree load(Context context) {
        // Any SnappydbException is printed and null is returned, so callers must handle null.
        try {
            return SnappyDbProvider.getDatabase(context).getObject("skilltree", SkillTree.class);
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存技能树
     */
    public static void save(Context context, SkillTree skillTree) {
        // A failed write is only printed; callers are not told about it.
        try {
            SnappyDbProvider.getDatabase(context).put("skilltree", skillTree);
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }
}
