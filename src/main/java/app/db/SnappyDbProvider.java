/*
 * Opens the app's SnappyDB key-value store by its fixed name on each call, and passes open
 * failures on to the caller.
 */
package app.db;

import android.content.Context;

import com.snappydb.SnappydbException;

import com.snappydb.DB;
import com.snappydb.DBFactory;

public class SnappyDbProvider {
    public static DB getDatabase(Context context) throws SnappydbException {
        return DBFactory.open(context, "snappydb-zhixin");
    }
}
