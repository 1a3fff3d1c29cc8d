/*
 * Receives the "subject" JSON array into subjects through Gson, and getSubjects hands callers a
 * list that is never null.
 */
package com.melrato.app.bean.subject;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class SubjectListResponse extends ApiResponse {

    /**
     * subject
     */

    @SerializedName("subject")
    public List<Subject> subjects;




    public List<Subject> getSubjects() {
        // A missing array yields the shared immutable empty list, so callers must not add to the
        // result.
        return subjects == null ? Collections.EMPTY_LIST : subjects;
    }

    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }
}
