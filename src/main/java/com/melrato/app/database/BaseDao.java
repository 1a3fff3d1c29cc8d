/*
 * Base for the table DAOs: each subclass receives the shared DatabaseHelper singleton and must
 * supply its own QueryBuilder.
 */
package com.melrato.app.database;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

public abstract class BaseDao {
    public Context context;
    public DatabaseHelper databaseHelper;

    public BaseDao(Context context) {
        this.context = context;
        databaseHelper = DatabaseHelper.getInstance(context);
    }


    public abstract QueryBuilder getQueryBuilder();

}
