/*
 * Holds the awards and achievements returned in an ApiResponse, with list getters that return an
 * empty list in place of null. getTotalProton, getTotalNeutron and getTotalQuark each add one
 * Award field across the awards. getAllAwardsDes computes the same three sums in one pass and
 * turns the positive ones into display text.
 */
package com.melrato.app.bean.exercise;

import com.melrato.app.bean.Award;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

public class SubmitResponse extends ApiResponse {

    public List<Award> awards;
    public List<Achieve> achievements;

    public List<Award> getAwards() {
        return null == awards ? Collections.emptyList() : awards;
    }

    public void setAwards(List<Award> awards) {
        this.awards = awards;
    }

    public List<Achieve> getAchievements() {
        return null == achievements ? Collections.emptyList() : achievements;
    }

    public void setAchievements(List<Achieve> achievements) {
        this.achievements = achievements;
    }
    /**
     * Returns 0 when there are no awards; a sum past Integer.MAX_VALUE wraps to a negative int.
     */
    public int getTotalProton() {
        int p = 0;
        for (Award award : getAwards()) {
            p += award.proton;
        }
        return p;
    }
    public int getTotalNeutron() {
        int p = 0;
        for (Award award : getAwards()) {
            p += award.neutron;
        }
        return p;
    }
    public int getTotalQuark() {
        int p = 0;
        for (Award award : getAwards()) {
            p += award.quark;
        }
        return p;
    }

    /**
     * 汇总所有奖励，每种非零奖励各占一行
     */
    public String getAllAwardsDes() {
        // With awards of proton 3, proton 2 and quark 1, the sums are p=5, n=0, q=1, giving "\n质子
        // +5\n夸克  +1". Each line is prefixed by a newline, so any non-empty result starts with
        // one, and the result is the empty string when no sum is above zero.
        StringBuilder stringBuilder = new StringBuilder();
        int p =0, n = 0, q = 0;
        for (Award a :getAwards()){
            p += a.proton;
            n += a.neutron;
            q += a.quark;
        }
        // Only positive totals are written; a zero or negative sum leaves its line out entirely.
        if(p > 0) {
            stringBuilder.append("\n");
            stringBuilder.append("质子  +" + p);
        }
        if(n > 0) {
            stringBuilder.append("\n");
            stringBuilder.append("中子  +" + n);
        }
        if(q > 0) {
            stringBuilder.append("\n");
            stringBuilder.append("夸克  +" + q);
        }
        return stringBuilder.toString();

    }

    /**
     * Pairs the achievement record in effect now with the following one, both using the Current
     * shape.
     */
    public static class Achieve {
        public Current current;
        public Current next;
    }

    /**
     * One achievement record with its id, type, need, title, explain and description texts, and an
     * int next value.
     */
    public static class Current {
        public int achievement_id;
        public int type;
        public int need;
        public String title;
        public String explain;
        public String description;
        public int next;
    }
}
