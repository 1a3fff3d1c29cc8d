/*
 * API response wrapping a course list; the getter returns an immutable empty list in place of
 * null.
 */
package com.melrato.app.bean;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

public class CourseListResponse extends ApiResponse {

    public List<Course> courses;

    public List<Course> getCourses() {
        return courses == null ? Collections.EMPTY_LIST : courses;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }
}
