/*
 * Shared constants for question option kinds, plus the hasAnswer or noAnswer split that
 * LiveQuestion maps its raw ints onto.
 */
package com.melrato.app.bean.ldl.liveroom;

public class QuestionType {

    //选项类型 0不定项 1单选 2多选
    public final static int optionTypeNotSure = 0;
    public final static int optionTypeSingle = 1;
    public final static int optionTypeMulti = 2;

    //类型有无答案
    public enum type {
        hasAnswer,
        noAnswer,
    }

}
