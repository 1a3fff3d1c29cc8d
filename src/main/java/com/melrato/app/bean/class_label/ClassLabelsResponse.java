/*
 * Carries two lists of ClassLabel objects from an ApiResponse; both getters return
 * Collections.EMPTY_LIST instead of null, so callers can iterate without checking.
 */
package com.melrato.app.bean.class_label;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

public class ClassLabelsResponse extends ApiResponse {
    public List<ClassLabel> currentLabel;
    public List<ClassLabel> labels;

    public List<ClassLabel> getCurrentLabel() {
        // EMPTY_LIST is immutable, so adding to the result fails whenever currentLabel was never
        // set.
        return currentLabel == null ? Collections.EMPTY_LIST : currentLabel;
    }

    public List<ClassLabel> getLabels() {
        return labels == null ? Collections.EMPTY_LIST : labels;
    }

    public void setCurrentLabel(List<ClassLabel> currentLabel) {
        this.currentLabel = currentLabel;
    }

    public void setLabels(List<ClassLabel> labels) {
        this.labels = labels;
    }
}
