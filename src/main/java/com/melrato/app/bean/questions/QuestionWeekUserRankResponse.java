/*
 * Current user's weekly ranking: position, correct rate as text and brush count, wrapped in
 * UserRankInfo.
 */
package com.melrato.app.bean.questions;

import app.network.response.ApiResponse;

import java.io.Serializable;

/**
 * 当前用户刷题排行信息
 */
public class QuestionWeekUserRankResponse extends ApiResponse {

    /**
     * Null when the reply has no userRankInfo key; the getter does not guard it.
     */
    public UserRankInfo userRankInfo;

    public UserRankInfo getUserRankInfo() {
        return userRankInfo;
    }

    public void setUserRankInfo(UserRankInfo userRankInfo) {
        this.userRankInfo = userRankInfo;
    }

    public static class UserRankInfo implements Serializable {
        public int ranking;
        public String correctRate;
        public int brushNum;
    }
}
