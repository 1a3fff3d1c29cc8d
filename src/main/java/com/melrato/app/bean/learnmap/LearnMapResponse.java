/*
 * Learning map node list and current skill id read from a server response.
 */
package com.melrato.app.bean.learnmap;

import com.google.gson.annotations.SerializedName;

import app.network.response.ApiResponse;

import java.util.List;

public class LearnMapResponse extends ApiResponse {
    /**
     * Maps the JSON key learning_map onto learngMapList; the getter returns null, not an empty
     * list, when the key is absent.
     */
    @SerializedName("learning_map")
    public List<LearnMap> learngMapList;

    @SerializedName("current_skill_id")
    public int currentSkillId;

    public List<LearnMap> getLearngMapList() {
        return learngMapList;
    }

    public void setLearngMapList(List<LearnMap> learngMapList) {
        this.learngMapList = learngMapList;
    }

    public int getCurrentSkillId() {
        return currentSkillId;
    }

    public void setCurrentSkillId(int currentSkillId) {
        this.currentSkillId = currentSkillId;
    }
}
