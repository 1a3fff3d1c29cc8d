/*
 * Describes one exam before it is taken, with its timing, whether it can start, and whether
 * answers need a picture.
 */
package com.melrato.app.bean.contest;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;

public class ExamExplainResponse extends ApiResponse {
    public int exam_id;
    public String title;
    public String brief;
    public String content;
    public String forecast;
    public int exam_time;
    public int class_id;
    public long start_at;
    public long end_at;
    public long release_at;
    public boolean submitted;
    public boolean can_start;
    public int answer_num;
    public int mark;
    public long current_time;
    public int answer_limit;
    public long online_at;
    public long offline_at;
    /**
     * The JSON key is_answer_pic fills this int field, and isNeed_picture turns it into a boolean.
     */
    @SerializedName("is_answer_pic")
    public int need_picture;

    /**
     * Returns true only when the value is exactly 1, so 0, 2 or a missing key (left at 0) all give
     * false.
     */
    public boolean isNeed_picture() {
        return need_picture == 1;
    }
}
