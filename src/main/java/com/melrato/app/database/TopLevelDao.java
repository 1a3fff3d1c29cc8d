/*
 * Data access for TopLevelTb rows through a Dao taken from the shared helper's cache at
 * construction. Reads give null when a SQL error occurs, and writes print the error and return.
 */
package com.melrato.app.database;

import android.content.Context;

import com.melrato.app.bean.skilltree.TopLevelTb;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class TopLevelDao extends BaseDao {

    public Dao<TopLevelTb, Integer> dao;

    public TopLevelDao(Context context) {
        super(context);
        try {
            dao = databaseHelper.getDao(TopLevelTb.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public QueryBuilder getQueryBuilder() {
        return dao.queryBuilder();
    }

    public List<TopLevelTb> queryAll() {
        List<TopLevelTb> topLevelTbs = null;
        try {
            topLevelTbs = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return topLevelTbs;
    }

    /**
     * Updates a matching row by id, or inserts the object when there is none.
     */
    public void insertOrUpdate(TopLevelTb topLevelTb) {
        try {
            dao.createOrUpdate(topLevelTb);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the first row whose id column equals id; null means no match or a failed query.
     */
    public TopLevelTb findById(int id) {
        TopLevelTb topLevelTb = null;
        try {
            topLevelTb = dao.queryBuilder().where().eq("id", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return topLevelTb;
    }
}
