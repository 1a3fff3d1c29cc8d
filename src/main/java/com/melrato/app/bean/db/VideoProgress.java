/*
 * Holds one video-progress row as a LitePal DataSupport model. Setters fill c_id, type and
 * progress, and only progress has a getter.
 */
package com.melrato.app.bean.db;

import org.litepal.crud.DataSupport;

/**
 * 本地保存的视频观看进度（LitePal）。c_id 为课程或小课 id，type 为 OfflieVideoBean.TYPE_STUDY 或
 * TYPE_LIVEBACK，progress 为百分比。
 */
public class VideoProgress extends DataSupport {

    public String c_id;
    public String type;
    /**
     * Stored as a float, so fractional percentages are kept.
     */
    public float progress;

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
