/*
 * Data access for SecondLevelTb rows through a Dao taken from the shared helper's cache when the
 * object is built. queryAll and findById return null on SQL errors, and insertOrUpdate swallows
 * them after printing.
 */
package com.melrato.app.database;

import android.content.Context;

import com.melrato.app.bean.skilltree.SecondLevelTb;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class SecondLevelDao extends BaseDao {

    public Dao<SecondLevelTb, Integer> dao;

    public SecondLevelDao(Context context) {
        super(context);
        try {
            dao = databaseHelper.getDao(SecondLevelTb.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public QueryBuilder getQueryBuilder() {
        return dao.queryBuilder();
    }

    public List<SecondLevelTb> queryAll() {
        List<SecondLevelTb> secondLevelTbs = null;
        try {
            secondLevelTbs = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return secondLevelTbs;
    }

    /**
     * Updates the row with the same id if one exists, otherwise inserts it.
     */
    public void insertOrUpdate(SecondLevelTb secondLevelTb) {
        try {
            dao.createOrUpdate(secondLevelTb);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the id column and returns the first row, or null when none matches or the query
     * fails.
     */
    public SecondLevelTb findById(int id) {
        SecondLevelTb secondLevelTb = null;
        try {
            secondLevelTb = dao.queryBuilder().where().eq("id", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return secondLevelTb;
    }
}
