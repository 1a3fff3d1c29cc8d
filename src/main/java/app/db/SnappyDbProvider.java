package app.db;

import android.content.Context;

import com.snappydb.SnappydbException;

import e.y.b_2;
import e.y.c_2;

public class SnappyDbProvider {
    /**
     * All stores share this one database name; SnappydbException propagates.
     */
    public static b_2 getDatabase(Context context) throws SnappydbException {
        return c_2.a(context, "snappydb-zhixin");
    }
}
