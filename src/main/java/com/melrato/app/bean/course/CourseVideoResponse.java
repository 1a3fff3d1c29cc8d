/*
 * Holds a parsed course-video API reply. Gson fills the public fields from JSON keys, using the
 * @SerializedName keys where given, and the getters and setters only read and write those fields.
 * The one method with logic, getVideoUrlList, copies the raw stream list, labels each stream by
 * its definition value and drops the streams it cannot label. Read streams through that method
 * rather than the field, because only the method applies the labels and the filter.
 */
package com.melrato.app.bean.course;

import com.melrato.app.videoplayer.baseplayer.VideoUrl;

import app.network.response.ApiResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CourseVideoResponse extends ApiResponse {

    /**
     * getVideoUrlList renames the entries of this list but removes entries only from a copy, so the
     * list keeps every parsed entry.
     */
    @SerializedName("tx_playcode")
    public List<VideoUrl> videoUrlList;

    /**
     * Bound by its own name, and separate from the list filled from the tx_playcode key.
     */
    public String playcode;

    @SerializedName("video_id")
    public int videoId;

    public String vid;

    public String desp;
    public String title;

    /**
     * These seven ints are bound by their own JSON names and carry no logic in this class.
     */
    public int top;
    public int step;
    public int last;
    public int current;
    public int next;
    public int before;
    public int interesting;

    /**
     * Gson builds this map from a JSON object whose keys must parse as integers; it is null when
     * the key is absent.
     */
    public Map<Integer, Reply> replies;

    /**
     * Names each stream by its definition and drops the ones with an unknown definition.
     */
    public List<VideoUrl> getVideoUrlList() {
        // Null and empty both give an immutable empty list, so callers never get null but cannot
        // add to the result.
        if (videoUrlList == null || videoUrlList.size() == 0) {
            return Collections.emptyList();
        }
        // Only the references are copied, so the VideoUrl objects are shared: setName below also
        // changes the entries held in the field, while removals touch only the copy.
        List<VideoUrl> videoUrlList = new ArrayList<>(this.videoUrlList);
        // A single stream is labelled 原画 whatever its definition and is never filtered, so a lone
        // entry with definition 40 is kept.
        if (videoUrlList.size() == 1) {
            videoUrlList.get(0).setName("原画");
        } else {
            // iterator.remove() is the form of removal allowed while the list is being iterated.
            Iterator<VideoUrl> iterator = videoUrlList.iterator();
            while (iterator.hasNext()) {
                VideoUrl videoUrl = iterator.next();
                int definition = videoUrl.getDefinition();
                // Definitions of 40 and above are removed before the switch is reached.
                if (definition >= 40) {
                    iterator.remove();
                    continue;
                }
                // Only 30, 20 and 10 get labels; any other value, such as 0 or 25, falls to
                // default and is removed. For example, definitions [10, 20, 30, 40, 5] give three
                // entries in input order, named 流畅, 标清 and 高清.
                switch (definition) {
                    case 30:
                        videoUrl.setName("高清");
                        break;
                    case 20:
                        videoUrl.setName("标清");
                        break;
                    case 10:
                        videoUrl.setName("流畅");
                        break;
                    default:
                        iterator.remove();
                }
            }
        }
        // Returns a filtered copy, so repeated calls give the same names and entries: 10 from 10
        // and 40 stays named 流畅.
        return videoUrlList;
    }

    /**
     * These three fields are bound by their exact Java names, underscores and spelling included.
     */
    public int total_pages;
    public int diffcult;
    public String tx_video_id;

    /**
     * The self_ keys map onto camel-case fields kept beside the unprefixed top, step and
     * interesting.
     */
    @SerializedName("self_collect")
    public int selfCollect;

    @SerializedName("self_step")
    public int selfStep;

    @SerializedName("self_top")
    public int selfTop;

    @SerializedName("self_interesting")
    public int selfInteresting;

    public int getBefore() {
        return before;
    }

    public int getCurrent() {
        return current;
    }

    public String getDesp() {
        return desp;
    }

    public int getDiffcult() {
        return diffcult;
    }

    public int getInteresting() {
        return interesting;
    }

    public int getLast() {
        return last;
    }

    public int getNext() {
        return next;
    }

    public String getPlaycode() {
        return playcode;
    }

    /**
     * Returns the field's own map, so changes made through it change this object.
     */
    public Map<Integer, Reply> getReplies() {
        return replies;
    }

    public int getSelfCollect() {
        return selfCollect;
    }

    public int getSelfInteresting() {
        return selfInteresting;
    }

    public int getSelfStep() {
        return selfStep;
    }

    public int getSelfTop() {
        return selfTop;
    }

    public int getStep() {
        return step;
    }

    public String getTitle() {
        return title;
    }

    public int getTop() {
        return top;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public String getTx_video_id() {
        return tx_video_id;
    }

    public String getVid() {
        return vid;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setBefore(int before) {
        this.before = before;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setDiffcult(int diffcult) {
        this.diffcult = diffcult;
    }

    public void setInteresting(int interesting) {
        this.interesting = interesting;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public void setPlaycode(String playcode) {
        this.playcode = playcode;
    }

    public void setReplies(Map<Integer, Reply> replies) {
        this.replies = replies;
    }

    public void setSelfCollect(int selfCollect) {
        this.selfCollect = selfCollect;
    }

    public void setSelfInteresting(int selfInteresting) {
        this.selfInteresting = selfInteresting;
    }

    public void setSelfStep(int selfStep) {
        this.selfStep = selfStep;
    }

    public void setSelfTop(int selfTop) {
        this.selfTop = selfTop;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    public void setTx_video_id(String tx_video_id) {
        this.tx_video_id = tx_video_id;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    /**
     * getVideoUrlList reads this field afresh on each call, so later calls reflect the new list.
     */
    public void setVideoUrlList(List<VideoUrl> videoUrlList) {
        this.videoUrlList = videoUrlList;
    }
}
