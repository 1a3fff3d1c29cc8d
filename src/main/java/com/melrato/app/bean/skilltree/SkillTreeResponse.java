/*
 * Skill tree reply holding a list of SkillLock entries from skill_locks and one SkillTree from
 * skill_tree, with plain accessors and a toString that prints both.
 */
package com.melrato.app.bean.skilltree;

import com.google.gson.annotations.SerializedName;
import app.network.response.ApiResponse;

import java.util.List;

public class SkillTreeResponse extends ApiResponse {

    @SerializedName("skill_locks")
    public List<SkillLock> skillLocks;
    @SerializedName("skill_tree")
    public SkillTree skillTree;

    public List<SkillLock> getSkillLocks() {
        // Not guarded, so it is null when skill_locks is absent, unlike the list getters in the
        // question replies.
        return skillLocks;
    }

    public void setSkillLocks(List<SkillLock> skillLocks) {
        this.skillLocks = skillLocks;
    }

    public SkillTree getSkillTree() {
        return skillTree;
    }

    public void setSkillTree(SkillTree skillTree) {
        this.skillTree = skillTree;
    }

    @Override
    public String toString() {
        // String concatenation prints "null" for a missing field instead of throwing, and each
        // part uses its element's own toString.
        return "SkillTreeResponse{" +
                "skillLocks=" + skillLocks +
                ", skillTree=" + skillTree +
                '}';
    }
}
