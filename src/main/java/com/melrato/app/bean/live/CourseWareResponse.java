package com.melrato.app.bean.live;

import common.core.app.network.base.ApiResponse;

/**
 * Courseware link and record, with hasCourseware as a separate flag.
 */
public class CourseWareResponse extends ApiResponse {

    public String courseware_url;
    public CourseWare courseware;
    public boolean hasCourseware;
}
