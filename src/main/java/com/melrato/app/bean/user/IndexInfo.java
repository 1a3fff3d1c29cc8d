/*
 * Response carrying a subject grade name and a subject type as strings, both public and also
 * reachable through getters and setters; either stays null until assigned.
 */
package com.melrato.app.bean.user;

import com.melrato.app.network.bean.BaseResponse;

public class IndexInfo extends BaseResponse {
    public String subjectGradeName;

    public String subjectType;

    public String getSubjectGradeName() {
        return subjectGradeName;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public void setSubjectGradeName(String subjectGradeName) {
        this.subjectGradeName = subjectGradeName;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }
}
