/*
 * Wraps one list of LiveLabelGroup entries, and getLiveLabel returns the immutable empty list when
 * liveLabel is null.
 */
package com.melrato.app.bean.class_label;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

public class LiveClassLabelResponse extends ApiResponse {
    public List<LiveLabelGroup> liveLabel;

    public List<LiveLabelGroup> getLiveLabel() {
        return liveLabel == null ? Collections.EMPTY_LIST : liveLabel;
    }

    public void setLiveLabel(List<LiveLabelGroup> liveLabel) {
        this.liveLabel = liveLabel;
    }
}
