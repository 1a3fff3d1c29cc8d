/*
 * Server reply listing skill ids from unlock_skills and can_learn_skills, together with
 * dec_proton, user_proton, current_skill_id and finished_skill_id. Each value is mapped onto a
 * camelCase field by @SerializedName.
 */
package com.melrato.app.bean.learnmap;

import com.google.gson.annotations.SerializedName;

import app.network.response.ApiResponse;

import java.util.List;

public class UnlockResonse extends ApiResponse {
    /**
     * Both id lists stay null when their key is absent, and the getters pass that null through
     * unchanged.
     */
    @SerializedName("unlock_skills")
    public List<Integer> unlockSkills;
    /**
     * The int fields default to 0 when missing, so a 0 id or amount cannot be told apart from an
     * absent one here.
     */
    @SerializedName("dec_proton")
    public int decProton;
    @SerializedName("user_proton")
    public int userProton;
    @SerializedName("current_skill_id")
    public int currentSkillId;
    @SerializedName("finished_skill_id")
    public int finishedSkillId;
    @SerializedName("can_learn_skills")
    public List<Integer> canLearnSkills;

    public List<Integer> getUnlockSkills() {
        return unlockSkills;
    }

    public int getDecProton() {
        return decProton;
    }

    public int getUserProton() {
        return userProton;
    }

    public int getCurrentSkillId() {
        return currentSkillId;
    }

    public int getFinishedSkillId() {
        return finishedSkillId;
    }

    public List<Integer> getCanLearnSkills() {
        return canLearnSkills;
    }

    public void setUnlockSkills(List<Integer> unlockSkills) {
        this.unlockSkills = unlockSkills;
    }

    public void setDecProton(int decProton) {
        this.decProton = decProton;
    }

    public void setUserProton(int userProton) {
        this.userProton = userProton;
    }

    public void setCurrentSkillId(int currentSkillId) {
        this.currentSkillId = currentSkillId;
    }

    public void setFinishedSkillId(int finishedSkillId) {
        this.finishedSkillId = finishedSkillId;
    }

    public void setCanLearnSkills(List<Integer> canLearnSkills) {
        this.canLearnSkills = canLearnSkills;
    }
}
