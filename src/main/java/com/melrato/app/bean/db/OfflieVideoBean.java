/*
 * Stores one offline video download as a LitePal row, with each public instance field mapped to a
 * column; the @Column defaults make those columns 0 when no value is written. Download state is
 * spread over total_size, downloaded_size, is_error and progress, and isFinished judges completion
 * from the two size fields alone. The seven-argument constructor fills identity, location and
 * type, leaving sizes, flags and progress at 0.
 */
package com.melrato.app.bean.db;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * Use LitePal to store the data of offline video
 */
@SuppressWarnings("unused")
public class OfflieVideoBean extends DataSupport implements Serializable {
    /**
     * These are the two string values for the type field; nothing in this class checks that type
     * holds one of them.
     */
    public static final String TYPE_STUDY = "study";
    public static final String TYPE_LIVEBACK = "liveback";
    /**课程id*/
    public int c_id;
    /**课程的上级大纲id*/
    public int parent_id;
    public int task_id;
    /**课程创建时间*/
    public String create_time;
    /**课程名称*/
    public String name;
    /**课程上级名称*/
    public String parent_name;
    /**课程vid*/
    public String vid;
    /**课程播放凭证*/
    public String play_auth;
    /**课程是否加密*/
    @Column(defaultValue = "0")
    public int is_encrypt;
    /**课程文件对应的清晰度*/
    public String quality;
    /**课程文件总大小*/
    @Column(defaultValue = "0")
    public long total_size;
    /**课程文件已下载大小*/
    @Column(defaultValue = "0")
    public long downloaded_size;
    /**过期时间*/
    @Column(defaultValue = "0")
    public long deadline_at;
    /**是否已暂停或下载失败*/
    @Column(defaultValue = "0")
    public int is_error;
    /**存储位置*/
    @Column(defaultValue = "0")
    public int storage;
    /**视频url*/
    public String url;
    /**视频本地保存路径*/
    public String file_path;
    /**视频下载百分比*/
    @Column(defaultValue = "0")
    public float progress;
    /**需要观看的时长记录*/
    @Column(defaultValue = "0")
    public long crm_need_position;
    /**
     * Stored as an int column defaulting to 0 at the database level, like the is_encrypt and
     * is_error flags.
     */
    @Column(defaultValue = "0")
    public int flag_upload_crm_pos;
    /**视频时长*/
    @Column(defaultValue = "0")
    public long video_duration;
    /**视频的类型 study 或 liveback*/
    public String type;

    /**
     * 是否下载完成
     *
     * @return boolean
     */
    public boolean isFinished() {
        // A positive total is required, so an entry whose size is still unknown (both values 0) is
        // not reported finished, and progress is not consulted. For example, total 100 with
        // downloaded 100 gives true, while downloaded 99 or 120 gives false.
        return total_size > 0 && downloaded_size == total_size;
    }

    /**
     * Declaring the seven-argument constructor removes the implicit one, so this keeps no-argument
     * construction available.
     */
    public OfflieVideoBean() {
    }

    public int getC_id() {
        return c_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public long getCrm_need_position() {
        return crm_need_position;
    }

    public long getDeadline_at() {
        return deadline_at;
    }

    public long getDownloaded_size() {
        return downloaded_size;
    }

    public String getFile_path() {
        return file_path;
    }

    public int getFlag_upload_crm_pos() {
        return flag_upload_crm_pos;
    }

    public int getIs_encrypt() {
        return is_encrypt;
    }

    public int getIs_error() {
        return is_error;
    }

    public String getName() {
        return name;
    }

    public int getParent_id() {
        return parent_id;
    }

    public String getParent_name() {
        return parent_name;
    }

    public String getPlay_auth() {
        return play_auth;
    }

    public float getProgress() {
        return progress;
    }

    public String getQuality() {
        return quality;
    }

    public int getStorage() {
        return storage;
    }

    public int getTask_id() {
        return task_id;
    }

    public long getTotal_size() {
        return total_size;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getVid() {
        return vid;
    }

    public long getVideo_duration() {
        return video_duration;
    }

    /**
     * Setters change only the in-memory object; the stored row changes only when LitePal's save or
     * update is called on it.
     */
    public void setC_id(int c_id) {
        this.c_id = c_id;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCrm_need_position(long crm_need_position) {
        this.crm_need_position = crm_need_position;
    }

    public void setDeadline_at(long deadline_at) {
        this.deadline_at = deadline_at;
    }

    public void setDownloaded_size(long downloaded_size) {
        this.downloaded_size = downloaded_size;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setFlag_upload_crm_pos(int flag_upload_crm_pos) {
        this.flag_upload_crm_pos = flag_upload_crm_pos;
    }

    public void setIs_encrypt(int is_encrypt) {
        this.is_encrypt = is_encrypt;
    }

    public void setIs_error(int is_error) {
        this.is_error = is_error;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public void setPlay_auth(String play_auth) {
        this.play_auth = play_auth;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setStorage(int storage) {
        this.storage = storage;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public void setTotal_size(long total_size) {
        this.total_size = total_size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVideo_duration(long video_duration) {
        this.video_duration = video_duration;
    }

    @Override
    public String toString() {
        // Lists all 22 instance fields in declaration order and wraps string values in single
        // quotes, so a null string shows as 'null'.
        return "OfflieVideoBean{" +
                "c_id=" + c_id +
                ", parent_id=" + parent_id +
                ", task_id=" + task_id +
                ", create_time='" + create_time + '\'' +
                ", name='" + name + '\'' +
                ", parent_name='" + parent_name + '\'' +
                ", vid='" + vid + '\'' +
                ", play_auth='" + play_auth + '\'' +
                ", is_encrypt=" + is_encrypt +
                ", quality='" + quality + '\'' +
                ", total_size=" + total_size +
                ", downloaded_size=" + downloaded_size +
                ", deadline_at=" + deadline_at +
                ", is_error=" + is_error +
                ", storage=" + storage +
                ", url='" + url + '\'' +
                ", file_path='" + file_path + '\'' +
                ", progress=" + progress +
                ", crm_need_position=" + crm_need_position +
                ", flag_upload_crm_pos=" + flag_upload_crm_pos +
                ", video_duration=" + video_duration +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Fills identity, parent, location and type; vid, play_auth, task_id, the sizes, the flags and
     * progress keep Java defaults (null or 0) until set.
     */
    public OfflieVideoBean(int c_id, int parent_id, String name, String parent_name, String url, String file_path, String type) {
        this.c_id = c_id;
        this.parent_id = parent_id;
        this.name = name;
        this.parent_name = parent_name;
        this.url = url;
        this.file_path = file_path;
        this.type = type;
    }
}
