/*
 * Data access for ThirdLevelTb rows through a Dao taken from the shared helper's cache in the
 * constructor. Read methods return null on a SQL error, and insertOrUpdate prints the error
 * instead of throwing it.
 */
package com.melrato.app.database;

import android.content.Context;

import com.melrato.app.bean.skilltree.ThirdLevelTb;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class ThirdLevelDao extends BaseDao {

    public Dao<ThirdLevelTb, Integer> dao;

    public ThirdLevelDao(Context context) {
        super(context);
        try {
            dao = databaseHelper.getDao(ThirdLevelTb.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public QueryBuilder getQueryBuilder() {
        return dao.queryBuilder();
    }

    public List<ThirdLevelTb> queryAll() {
        List<ThirdLevelTb> thirdLevelTbs = null;
        try {
            thirdLevelTbs = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return thirdLevelTbs;
    }

    /**
     * Replaces the row that has the same id, or inserts a new one when there is none.
     */
    public void insertOrUpdate(ThirdLevelTb thirdLevelTb) {
        try {
            dao.createOrUpdate(thirdLevelTb);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose id column equals id, or null when nothing matches or the query
     * fails.
     */
    public ThirdLevelTb findById(int id) {
        ThirdLevelTb thirdLevelTb = null;
        try {
            thirdLevelTb = dao.queryBuilder().where().eq("id", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return thirdLevelTb;
    }
}
