/*
 * Response carrying a courseware URL, a CourseWare object and a hasCourseware flag.
 */
package com.melrato.app.bean.live;

import app.network.response.ApiResponse;

public class CourseWareResponse extends ApiResponse {

    public String courseware_url;
    public CourseWare courseware;
    public boolean hasCourseware;
}
