/*
 * Data access for DownloadVideoInfo rows; each call fetches the Dao through
 * DatabaseHelper.getDownloadVideoDao. Every method catches SQLException and prints it, so a
 * failure has no effect on a write and returns null from a read instead of throwing.
 */
package com.melrato.app.database;

import android.content.Context;

import com.melrato.app.bean.DownloadVideoInfo;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DownloadVideoDao extends BaseDao {
    public DownloadVideoDao(Context context) {
        super(context);
    }

    public void insert(DownloadVideoInfo downloadVideoInfo) {
        try {
            databaseHelper.getDownloadVideoDao().create(downloadVideoInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares video_id with the id as a string. queryForFirst returns null when no row matches
     * and only the first row when several do.
     */
    public DownloadVideoInfo findByVideoId(int vid) {
        DownloadVideoInfo downloadVideoInfo = null;
        try {
            downloadVideoInfo = databaseHelper.getDownloadVideoDao().queryBuilder().where().eq("video_id", vid + "").queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return downloadVideoInfo;
    }

    @Override
    public QueryBuilder getQueryBuilder() {
        return null;
    }

    /**
     * Binds params to the ? placeholders in order; the count of affected rows that executeRaw
     * returns is discarded.
     */
    public void executeRawSql(String sql, String... params) {
        try {
            databaseHelper.getDownloadVideoDao().executeRaw(sql, params);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the row that has the same id, or inserts the object when no such row exists.
     */
    public void insertOrUpdate(DownloadVideoInfo downloadVideoInfo) {
        try {
            databaseHelper.getDownloadVideoDao().createOrUpdate(downloadVideoInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteById(int id) {
        try {
            databaseHelper.getDownloadVideoDao().deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns every row, an empty list for an empty table, and null only when the query fails.
     */
    public List<DownloadVideoInfo> queryAll() {
        List<DownloadVideoInfo> list = null;
        try {
            list = databaseHelper.getDownloadVideoDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Deprecated
    public void updateCompleteProcess(int completeProcess, int videoId) {
        // Both values fill the two placeholders as strings; for example, 50 and 7 set
        // complete_process to 50 where video_id is 7.
        executeRawSql("update download_video set complete_process=? where video_id=?", "" + completeProcess, "" + videoId);
    }


}
