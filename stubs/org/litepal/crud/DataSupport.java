// Stand-in for LitePal 1.x (not served): only the members this app calls, storing in SQLite.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the entity classes that LitePal stores, one row per object in the table of its class
 * (see Tables). Conditions are a where clause with ? marks followed by its values, which go to
 * SQLite as parameters.
 */
public class DataSupport {
    /** Row id of the object once saved or read; 0 before. */
    transient long baseObjId;

    /**
     * Inserts the object, or updates its row (all columns) when it was saved or read before.
     * A field named id gets the row id.
     */
    public synchronized boolean save() {
        Tables table = Tables.of(getClass());
        SQLiteDatabase db = Tables.db();
        if (baseObjId > 0) {
            return db.update("\"" + table.name + "\"", table.values(this, false, false), Tables.ID + " = ?",
                    new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db.insert("\"" + table.name + "\"", null, table.values(this, false, true));
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        table.setId(this, id);
        return true;
    }

    /** Saves the object only when no row matches the conditions; answers whether it was saved. */
    public synchronized boolean saveIfNotExist(String... conditions) {
        Tables table = Tables.of(getClass());
        android.database.Cursor cursor = Tables.db().query("\"" + table.name + "\"", new String[]{Tables.ID},
                Tables.where(conditions), Tables.args(conditions), null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return false;
            }
        } finally {
            cursor.close();
        }
        return save();
    }

    /** Deletes the object's row, if it was saved; returns the number of rows deleted. */
    public synchronized int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        Tables table = Tables.of(getClass());
        int rows = Tables.db().delete("\"" + table.name + "\"", Tables.ID + " = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    /**
     * Updates the rows that match the conditions with this object's fields that hold other than
     * their default value (0, false, null); returns the number of rows updated.
     */
    public synchronized int updateAll(String... conditions) {
        Tables table = Tables.of(getClass());
        ContentValues values = table.values(this, true, true);
        if (values.size() == 0) {
            return 0;
        }
        return Tables.db().update("\"" + table.name + "\"", values, Tables.where(conditions), Tables.args(conditions));
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /** All rows of the class, or those with the given ids. */
    public static synchronized <T> List<T> findAll(Class<T> modelClass, long... ids) {
        Tables table = Tables.of(modelClass);
        String where = null;
        String[] args = null;
        if (ids != null && ids.length > 0) {
            StringBuilder in = new StringBuilder(Tables.ID).append(" in (");
            args = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                in.append(i == 0 ? "?" : ", ?");
                args[i] = String.valueOf(ids[i]);
            }
            where = in.append(")").toString();
        }
        return table.read(Tables.db().query("\"" + table.name + "\"", null, where, args, null, null, Tables.ID));
    }

    /** Deletes the rows of the class that match the conditions (all rows without conditions). */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        Tables table = Tables.of(modelClass);
        return Tables.db().delete("\"" + table.name + "\"", Tables.where(conditions), Tables.args(conditions));
    }

    /** Updates the rows of the class that match the conditions with the given column values. */
    public static synchronized int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        Tables table = Tables.of(modelClass);
        return Tables.db().update("\"" + table.name + "\"", values, Tables.where(conditions), Tables.args(conditions));
    }

    /** Saves every object of the collection, all or none. */
    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        SQLiteDatabase db = Tables.db();
        List<T> saved = new ArrayList<>();
        boolean done = false;
        db.beginTransaction();
        try {
            for (T object : collection) {
                boolean isNew = object.baseObjId <= 0;
                if (!object.save()) {
                    throw new IllegalStateException("cannot save " + object);
                }
                if (isNew) {
                    saved.add(object);
                }
            }
            db.setTransactionSuccessful();
            done = true;
        } finally {
            db.endTransaction();
            if (!done) {
                // rolled back: the objects inserted here are unsaved again
                for (T object : saved) {
                    object.baseObjId = 0;
                }
            }
        }
    }
}
