/*
 * Video record attached to a LearnMap node, storing video_id, user_id, progress, step, top,
 * interesting and collect as plain ints with matching getters and setters.
 */
package com.melrato.app.bean.learnmap;

import java.io.Serializable;

public class Video implements Serializable {
    public int video_id;
    public int user_id;
    /**
     * Kept as the raw int from the server; the class does not clamp or scale it.
     */
    public int progress;
    public int step;
    public int top;
    public int interesting;
    public int collect;

    public int getVideo_id() {
        return video_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getProgress() {
        return progress;
    }

    public int getStep() {
        return step;
    }

    public int getTop() {
        return top;
    }

    public int getInteresting() {
        return interesting;
    }

    public int getCollect() {
        return collect;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setInteresting(int interesting) {
        this.interesting = interesting;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }
}
