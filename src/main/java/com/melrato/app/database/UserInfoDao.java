/*
 * Data access for UserInfo rows; each call fetches the Dao through DatabaseHelper.getUserInfoDao.
 * Lookups return the first matching row or null, and SQL errors are printed instead of thrown.
 */
package com.melrato.app.database;

import android.content.Context;

import com.melrato.app.bean.user.UserInfo;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class UserInfoDao extends BaseDao {

    public UserInfoDao(Context context) {
        super(context);
    }

    @Override
    public QueryBuilder getQueryBuilder() {
        return null;
    }


    /**
     * Replaces the row with the same id, or inserts a new one.
     */
    public void insertOrUpdate(UserInfo userInfo) {
        try {

            databaseHelper.getUserInfoDao().createOrUpdate(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 已经废弃
     */
    @Deprecated
    public UserInfo findByMobile(String mobile) {
        UserInfo userInfo = null;

        try {
            userInfo = databaseHelper.getUserInfoDao().queryBuilder().where().eq("mobile", mobile).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userInfo;
    }


    /**
     * Matches user_id against the given string; returns null when no row matches or the query
     * fails.
     */
    public UserInfo findByUserId(String userId) {
        UserInfo userInfo = null;

        try {
            userInfo = databaseHelper.getUserInfoDao().queryBuilder().where().eq("user_id", userId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userInfo;
    }


}
