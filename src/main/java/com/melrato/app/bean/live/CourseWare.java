/*
 * Courseware entry pairing a subclass id string with a courseware string.
 */
package com.melrato.app.bean.live;

import java.io.Serializable;

public class CourseWare implements Serializable {

    public String subclass_id;
    public String courseware;
}
