/*
 * Holds a reply with four collections: achievement pairs, awards, skill ids in an int array, and
 * finished skills as id and text pairs. Each Achieve nests two Current records under current and
 * next. The getters and setters only pass the fields through.
 */
package com.melrato.app.bean.course;

import com.melrato.app.bean.Award;

import app.network.response.ApiResponse;

import java.util.List;

public class SaveVideoProgressRes extends ApiResponse {

    public List<Achieve> achievements;
    public List<Award> awards;
    /**
     * This is a plain array, null when the key is absent; the getter returns it as-is, so writes
     * into it change this reply.
     */
    public int[] can_learn_skills;
    public List<FinishedSkill> finished_skills;

    public List<Achieve> getAchievements() {
        return achievements;
    }

    public List<Award> getAwards() {
        return awards;
    }

    public int[] getCan_learn_skills() {
        return can_learn_skills;
    }

    public List<FinishedSkill> getFinished_skills() {
        return finished_skills;
    }

    public void setAchievements(List<Achieve> achievements) {
        this.achievements = achievements;
    }

    public void setAwards(List<Award> awards) {
        this.awards = awards;
    }

    public void setCan_learn_skills(int[] can_learn_skills) {
        this.can_learn_skills = can_learn_skills;
    }

    public void setFinished_skills(List<FinishedSkill> finished_skills) {
        this.finished_skills = finished_skills;
    }

    public static class FinishedSkill {
        public int id;
        public String text;
    }

    public static class Current {
        public int achievement_id;
        public String title;
        public String description;
        public String explain;
        public int need;
        public int type;
        /**
         * This int is separate from Achieve.next, which holds a whole Current record.
         */
        public int next;

    }

    public static class Achieve {
        public Current current;
        public Current next;
    }
}
