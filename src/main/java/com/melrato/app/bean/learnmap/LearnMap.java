/*
 * Describes one node of a learning map: its text, difficulty, priority, linked video and question
 * progress. It also holds the end_at, unlocked and can_learn flags, which getLearnState reduces to
 * a single LearnState. The setters let callers change unlocked and can_learn locally so that the
 * derived state follows.
 */
package com.melrato.app.bean.learnmap;

import java.io.Serializable;

public class LearnMap implements Serializable {
    public int id;
    public int type;
    public String text;
    /**
     * Zero means not finished; any other value marks the node FINISHED in getLearnState.
     */
    public int end_at;
    public int difficult;
    public int priority;

    public Video video;
    public Question question;
    public int unlocked;
    public int can_learn;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public int getEnd_at() {
        return end_at;
    }

    public int getDifficult() {
        return difficult;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public int getCan_learn() {
        return can_learn;
    }

    public int getPriority() {
        return priority;
    }

    public Video getVideo() {
        return video;
    }

    public Question getQuestion() {
        return question;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    public void setCan_learn(int can_learn) {
        this.can_learn = can_learn;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setEnd_at(int end_at) {
        this.end_at = end_at;
    }

    public void setDifficult(int difficult) {
        this.difficult = difficult;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public enum LearnState {
        LEARNING,           //进行中
        FINISHED,           //已完成
        FINISHED_FORCE,     //强制完成
        LOCKED              //未解锁
    }

    /**
     * Checks run in a fixed order, so earlier flags win: a nonzero end_at gives FINISHED, else
     * unlocked 1 gives FINISHED_FORCE, else can_learn 1 gives LEARNING, else LOCKED. For example,
     * end_at 0, unlocked 1 and can_learn 1 yield FINISHED_FORCE, not LEARNING.
     */
    public LearnState getLearnState() {
        if (end_at != 0) {
            return LearnState.FINISHED;
        } else if (unlocked == 1) {
            return LearnState.FINISHED_FORCE;
        } else if (can_learn == 1) {
            return LearnState.LEARNING;
        } else {
            return LearnState.LOCKED;
        }
    }
}
