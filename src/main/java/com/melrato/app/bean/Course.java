/*
 * Holds one lesson as plain public fields with getters, plus nested Video and Question parts for
 * watch progress and exercise counts. The raw int state becomes a LearnState only through
 * getLearnState. Every class here is Serializable, so a whole Course with its parts can be passed
 * as one object.
 */
package com.melrato.app.bean;

import java.io.Serializable;

/**
 * 知识点下的一节课。state 为学习状态：0-未开始（锁定），1-学习中，2-已过关，3-已解锁过关。
 */
public class Course implements Serializable {

    public enum LearnState {
        LOCKED, LEARNING, FINISHED, FINISHED_FORCE
    }

    public int id;
    public String text;
    public String desp;
    public int diffcult;
    /**
     * 2 为里程碑课程
     */
    public int type;
    /**
     * This is the raw state code, so read it through getLearnState instead of comparing numbers
     * directly.
     */
    public int state;
    public Video video;
    public Question question;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getDesp() {
        return desp;
    }

    public int getDiffcult() {
        return diffcult;
    }

    public int getType() {
        return type;
    }

    public Video getVideo() {
        return video;
    }

    public Question getQuestion() {
        return question;
    }

    /**
     * An unknown state counts as locked.
     */
    public LearnState getLearnState() {
        switch (state) {
            case 1:
                return LearnState.LEARNING;
            case 2:
                return LearnState.FINISHED;
            case 3:
                return LearnState.FINISHED_FORCE;
            // Code 0 also lands here, so an unstarted lesson and an unknown code such as 4 both
            // give LOCKED.
            default:
                return LearnState.LOCKED;
        }
    }

    /**
     * 视频观看进度（百分比）
     */
    public static class Video implements Serializable {
        public int progress;

        public int getProgress() {
            return progress;
        }
    }

    /**
     * 练习：题目总数与已完成数
     */
    public static class Question implements Serializable {
        public int questions;
        public int finished;

        public int getQuestions() {
            return questions;
        }

        public int getFinished() {
            return finished;
        }
    }
}
