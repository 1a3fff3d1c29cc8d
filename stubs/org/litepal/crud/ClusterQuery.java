// Stand-in for LitePal 1.x (not served): only the members this app calls, storing in SQLite.
package org.litepal.crud;

import java.util.List;

/** A query with conditions (a where clause with ? marks, then its values), run on one class. */
public class ClusterQuery {
    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public synchronized <T> List<T> find(Class<T> modelClass) {
        Tables table = Tables.of(modelClass);
        return table.read(Tables.db().query("\"" + table.name + "\"", null, Tables.where(conditions),
                Tables.args(conditions), null, null, Tables.ID));
    }

    /** The first matching row, or null. */
    public synchronized <T> T findFirst(Class<T> modelClass) {
        Tables table = Tables.of(modelClass);
        List<T> list = table.read(Tables.db().query("\"" + table.name + "\"", null, Tables.where(conditions),
                Tables.args(conditions), null, null, Tables.ID, "1"));
        return list.isEmpty() ? null : list.get(0);
    }
}
