/*
 * Holds one live-room question with its options, answer tallies and the user's own answer. The
 * list accessors return an empty list instead of null. getHotAnswers builds on getAll_answer_count
 * to pick the most-chosen answer. type_2 and sub_type are raw ints: getType turns type_2 into a
 * QuestionType enum value, and getSubTypeText turns sub_type into a display label.
 */
package com.melrato.app.bean.ldl.liveroom;

import android.text.TextUtils;

import com.melrato.app.bean.im.MessageType23Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveQuestion implements Serializable {
    public int id;
    public int type_2;
    public String title;
    public int sub_type;
    public List<MessageType23Data.AnswerCount> answer_count;
    public List<String> options;
    public UserAnswer user_answer;
    public int is_stop;
    public long stop_at;
    public int subclass_id;
    public int class_id;
    public int right_count;
    public int submit_count;
    public long created_at;
    public List<MessageType23Data.AnswerCount> all_answer_count; //所有的回答统计

    public static class UserAnswer implements Serializable {
        public boolean answered;
        public List<String> answer;
        public boolean is_right;
        public List<String> right_answer;
    }

    public void setType(int type_2) {
        this.type_2 = type_2;
    }

    /**
     * Only type_2 equal to 1 maps to hasAnswer; 0, 2 or any other value falls to noAnswer.
     */
    public QuestionType.type getType() {
        if (type_2 == 1) {
            return QuestionType.type.hasAnswer;
        } else {
            return QuestionType.type.noAnswer;
        }
    }

    public int getTypeValue() {
        return type_2;
    }

    public List<MessageType23Data.AnswerCount> getAnswer_count() {
        return answer_count == null ? Collections.emptyList() : answer_count;
    }

    public List<MessageType23Data.AnswerCount> getAll_answer_count() {
        return all_answer_count == null ? Collections.emptyList() : all_answer_count;
    }

    /**
     * 热门回答选项
     */
    public List<String> getHotAnswers() {
        List<MessageType23Data.AnswerCount> aList = getAll_answer_count();
        if (aList.size() > 0) {
            // Sorts the stored all_answer_count list in place, descending by count, so its order
            // stays changed after this call. The empty fallback list is never sorted because of
            // the size check above. Ties keep their earlier order, since Collections.sort is
            // stable.
            Collections.sort(aList, (o1, o2) -> Integer.valueOf(o2.count).compareTo(o1.count));
            List<String> tempList = new ArrayList<>();
            // If the top entry has a null or empty answer, the result is an empty list; the code
            // does not fall back to the next entry.
            if (!TextUtils.isEmpty(aList.get(0).answer)) {
                // Splits the top entry's comma-joined answer, e.g. counts 3, 7 and 5, where the 7
                // entry holds "A,C", give [A, C].
                for (String s : aList.get(0).answer.split(",")) {
                    tempList.add(s);
                }
            }
            return tempList;
        }
        return Collections.emptyList();
    }

    public void setAnswer_count(List<MessageType23Data.AnswerCount> answer_count) {
        this.answer_count = answer_count;
    }

    public void setAll_answer_count(List<MessageType23Data.AnswerCount> all_answer_count) {
        this.all_answer_count = all_answer_count;
    }

    public List<String> getOptions() {
        return options == null ? Collections.emptyList() : options;
    }

    /**
     * sub_type 2 gives 多选 and 1 gives 单选; 0 or any unknown value gives 不定项.
     */
    public String getSubTypeText() {
        String typeStr = "";
        if (sub_type == QuestionType.optionTypeMulti) {
            typeStr = "多选";
        } else if (sub_type == QuestionType.optionTypeSingle) {
            typeStr = "单选";
        } else {
            typeStr = "不定项";
        }
        return typeStr;
    }
}
