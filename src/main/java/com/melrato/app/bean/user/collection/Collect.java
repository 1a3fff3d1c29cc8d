/*
 * One favourite, either a video or a question. A video_id above 0 marks a video, and progress then
 * gives how far it was watched.
 */
package com.melrato.app.bean.user.collection;

import java.io.Serializable;

/**
 * 一条收藏：parent 为所在知识点的 id；video_id 大于 0 时为视频，progress 为观看进度（百分比）。
 */
public class Collect implements Serializable {

    public int parent;
    public String title;
    public String desp;
    public int video_id;
    public int progress;

    public int getParent() {
        return parent;
    }

    public String getTitle() {
        return title;
    }

    public String getDesp() {
        return desp;
    }

    public int getVideo_id() {
        return video_id;
    }

    public int getProgress() {
        return progress;
    }
}
