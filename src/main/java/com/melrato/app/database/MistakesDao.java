/*
 * Data access for the Mistakes table. The constructor fetches the Dao once from the shared
 * helper's cache, and all later methods use it. When a SQLException occurs, reads return null,
 * count returns 0 and writes have no effect.
 */
package com.melrato.app.database;

import android.content.Context;

import com.melrato.app.bean.collect_mistakes.Mistakes;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class MistakesDao extends BaseDao {

    public Dao<Mistakes, Integer> dao;
    public MistakesDao(Context context) {
        super(context);
        try {
            dao = databaseHelper.getDao(Mistakes.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public QueryBuilder getQueryBuilder() {
        return dao.queryBuilder();
    }

    public void deleteAll() {
        try {
            // Removes every row whose i_id is above zero, with the 0 bound through a placeholder.
            dao.executeRaw("delete from collected_mistakes where i_id > ?", "0");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all rows for the question, an empty list when none match, and null only on a SQL
     * error.
     */
    public List<Mistakes> findByQuestionId(int questionId) {
        try {
            return dao.queryBuilder().where().eq("question_id", questionId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int count() {
        int count = 0;
        try {
            // countOf returns a long, which is narrowed to int here.
            count = (int) dao.queryBuilder().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public void insert(Mistakes mistakes){
        try {
            dao.create(mistakes);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(Mistakes mistakes){
        try {
            dao.update(mistakes);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteById(int id){
        try {
            dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing false sorts descending, so the most recently added row comes first.
     */
    public List<Mistakes> queryAllByAddTime(){
        try {
            return dao.queryBuilder().orderBy("add_time",false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * queryForId returns null when no row has this id.
     */
    public Mistakes findById(int id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
