/*
 * Holds a user's ranking result for an exam: rank, beat percentage, own marks, per-question
 * statistics and forecasts matched to marks.
 */
package com.melrato.app.bean.contest;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RankResponse extends ApiResponse {
    public int rank;
    public double beat_percent;
    public List<Forecast> forecasts;
    public String biref;
    /**
     * Fills the camelCase field from the JSON key all_given_mark.
     */
    @SerializedName("all_given_mark")
    public int allGivenMark;
    public int self_total;
    /**
     * An array rather than a List, so it stays null when the key is absent.
     */
    public int[] self_marks;
    public int time;
    public List<Statistic> statistic;
    public String title;
    public long start_at;
    public long offline_at;
    public long online_at;

    /**
     * Per-question figures, with full and average used as the scale for each question.
     */
    public static class Statistic {
        public int exam_id;
        public int question_id;
        public int full;
        public float average;
    }

    public static class Forecast {
        public int exam_id;
        public int mark;
        public String forecast;
        public String earth_story;
        public int user_count;
    }
}
