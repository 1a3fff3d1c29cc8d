/*
 * ORMLite entity stored in the download_video table, one row per downloaded video. It keeps the
 * parent's id and title, source url and vid, local file path, byte counts, progress, definition
 * and an error flag as columns.
 */
package com.melrato.app.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "download_video")
public class DownloadVideoInfo {

    /**
     * id = true makes videoId the primary key, so two records with the same videoId address the
     * same row.
     */
    @DatabaseField(id = true, columnName = "video_id")
    public int videoId;

    @DatabaseField(columnName = "parent_id")
    public String parent_id;

    @DatabaseField(columnName = "parent_title")
    public String parent_title;

    @DatabaseField(columnName = "title")
    public String title;

    @DatabaseField(columnName = "vid")
    public String vid;

    @DatabaseField(columnName = "completed")
    public long completed;

    @DatabaseField(columnName = "length")
    public long length;

    @DatabaseField(columnName = "file_path")
    public String file_path;

    @DatabaseField(columnName = "progress")
    public int progress;

    @DatabaseField(columnName = "defination")
    public int defination;

    @DatabaseField(columnName = "url")
    public String url;

    /**
     * 下载的视频是否出错
     */
    @DatabaseField(columnName = "is_error" , defaultValue = "0")
    public int is_error;
}
