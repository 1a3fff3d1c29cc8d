/*
 * Weekly question-practice ranking reply: a separate luckUser entry plus the ranked RankUser list,
 * which is read from the ranking key.
 */
package com.melrato.app.bean.questions;

import com.google.gson.annotations.SerializedName;
import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 本周刷题排行榜
 */
public class QuestionWeekRankResponse extends ApiResponse {

    /**
     * Read from the JSON key luckUser, since no SerializedName is given; null when absent.
     */
    public RankUser luckUser;

    @SerializedName("ranking")
    public List<RankUser> rankUserList;

    public RankUser getLuckUser() {
        return luckUser;
    }

    public void setLuckUser(RankUser luckUser) {
        this.luckUser = luckUser;
    }

    public List<RankUser> getRankUserList() {
        // Returns a shared immutable empty list when the key was absent, so callers can loop
        // without a null check but must not add to the result.
        return rankUserList == null ? Collections.emptyList() : rankUserList;
    }

    public void setRankUserList(List<RankUser> rankUserList) {
        this.rankUserList = rankUserList;
    }

    /**
     * Serializable so entries can be passed whole; each holds one ranked user's position, rate and
     * profile fields.
     */
    public static class RankUser implements Serializable {
        @SerializedName("id")
        public String rankInfoId;
        //排名
        public int ranking;
        //正确率
        public String rate;
        public int top;
        public int brush_num;
        public int is_check;
        public String user_name;
        public String user_id;
        public String avatar;
        public String user_profile;
    }
}
