/*
 * OrmLite SQLite helper for the zhixin.db database that creates six tables on first run, migrates
 * older schema versions and hands out cached OrmLite DAOs. One instance is shared through
 * getInstance. getDao memoizes DAOs in daoCache by the entity's simple class name, so each entity
 * class gets the same Dao object every time. getDownloadVideoDao and getUserInfoDao keep a second
 * cache in fields on top of getDao. close resets those two fields, so the next getter call fetches
 * its DAO through getDao again.
 */
package com.melrato.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melrato.app.bean.DownloadVideoInfo;
import com.melrato.app.bean.collect_mistakes.Mistakes;
import com.melrato.app.bean.skilltree.SecondLevelTb;
import com.melrato.app.bean.skilltree.ThirdLevelTb;
import com.melrato.app.bean.skilltree.TopLevelTb;
import com.melrato.app.bean.user.UserInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import app.util.Logger2;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    public static final String TAG = "DatabaseHelper";
    /**
     * Set once by getInstance and then returned to every caller.
     */
    public static DatabaseHelper instance;
    public Dao<DownloadVideoInfo, Integer> downloadVideoDao;
    public Dao<UserInfo, Integer> userInfoDao;
    /**
     * Keys are simple class names, so entity classes need distinct simple names to get distinct
     * DAOs.
     */
    public Map<String, Dao> daoCache = new HashMap<>();


    public DatabaseHelper(Context context) {
        // 20 is the schema version; when it is raised, SQLiteOpenHelper calls onUpgrade with the
        // version stored on the device.
        super(context, "zhixin.db", null, 20);
    }

    /**
     * Builds the helper with the context given on the first call; later calls ignore their context
     * and return that same instance.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Caches in a field after the first lookup; the lookup itself goes through getDao and
     * daoCache.
     */
    public Dao<DownloadVideoInfo, Integer> getDownloadVideoDao() throws SQLException {
        if (downloadVideoDao == null) {
            downloadVideoDao = getDao(DownloadVideoInfo.class);
        }
        return downloadVideoDao;
    }

    public Dao<UserInfo, Integer> getUserInfoDao() throws SQLException {
        if (userInfoDao == null) {
            userInfoDao = getDao(UserInfo.class);
        }
        return userInfoDao;
    }

    @Override
    public void close() {
        super.close();
        for (String key : daoCache.keySet()) {
            Dao dao = daoCache.get(key);
        }
        downloadVideoDao = null;
        userInfoDao = null;
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();
        // A cached entry is reused; a missing or null entry falls through to OrmLite's own getDao,
        // and that result is stored for the next call.
        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }
        return dao;
    }

    /**
     * Runs when the database file is first created. If any createTable fails, the error is logged
     * and the createTable calls after it are skipped.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DownloadVideoInfo.class);
            TableUtils.createTable(connectionSource, UserInfo.class);
            TableUtils.createTable(connectionSource, TopLevelTb.class);
            TableUtils.createTable(connectionSource, SecondLevelTb.class);
            TableUtils.createTable(connectionSource, ThirdLevelTb.class);
            TableUtils.createTable(connectionSource, Mistakes.class);
        } catch (SQLException e) {
            Logger2.error(TAG, "cant't create databases  " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Steps add up by old version: a database at 16 gets the Mistakes table, then the signature
     * column, then graduation_year, while one at 18 or 19 gets only graduation_year. Each step
     * must keep its version guard so that an existing table or column is not added again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            if (oldVersion < 17) {
                TableUtils.createTable(connectionSource, Mistakes.class);
            }


            if(oldVersion<18){
                sqLiteDatabase.execSQL("alter table user_info add signature text");
            }

            if(oldVersion<20){
                sqLiteDatabase.execSQL("alter table user_info add graduation_year");
            }

        } catch (SQLException e) {
            Logger2.error(TAG, e.getMessage());
            e.printStackTrace();
        }

    }


}
