/*
 * Feedback record with a score, text content and ratings for smooth, rhythm and difficulty.
 */
package com.melrato.app.bean.live;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Feedback implements Serializable {
    public String id;
    public String user_id;
    public String subclass_id;
    public String created_at;
    public int score;
    public String content;
    public int smooth;
    public int rhythm;
    /**
     * The JSON key difficult fills the diffcult field.
     */
    @SerializedName("difficult")
    public int diffcult;
}
