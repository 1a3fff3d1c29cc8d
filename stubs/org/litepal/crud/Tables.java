// Stand-in for LitePal 1.x (not served): only the members this app calls, storing in SQLite.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import org.litepal.LitePalApplication;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The database and the table of each entity class, as LitePal maps them: the table is named after
 * the class and has an "id integer primary key autoincrement" column, and each field of a plain
 * type (numbers, boolean, char, String, Date, byte[]) that is neither static nor transient is a
 * column of the same name (lower case); a field named id (or _id) is the primary key. A table is
 * created when its class is first used, and columns that new fields need are added to it.
 */
final class Tables {
    static final String DB_NAME = "litepal.db";
    static final String ID = "id";

    private static Context openedWith;
    private static SQLiteOpenHelper helper;
    private static final Map<Class<?>, Tables> TABLES = new HashMap<>();
    private static final Set<String> READY = new HashSet<>();

    final Class<?> entity;
    final String name;
    final List<Field> columns = new ArrayList<>();
    Field idField;

    private Tables(Class<?> entity) {
        this.entity = entity;
        name = entity.getSimpleName().toLowerCase(Locale.US);
        Set<String> seen = new HashSet<>();
        for (Class<?> c = entity; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null || !seen.add(column(field))) {
                    continue;
                }
                field.setAccessible(true);
                String column = column(field);
                if ((ID.equals(column) || "_id".equals(column))
                        && (field.getType() == int.class || field.getType() == long.class
                        || field.getType() == Integer.class || field.getType() == Long.class)) {
                    idField = field;
                } else {
                    columns.add(field);
                }
            }
        }
    }

    static String column(Field field) {
        return field.getName().toLowerCase(Locale.US);
    }

    /** The table of the entity class, made ready in the database. */
    static synchronized Tables of(Class<?> entity) {
        SQLiteDatabase db = db();
        Tables table = TABLES.get(entity);
        if (table == null) {
            table = new Tables(entity);
            TABLES.put(entity, table);
        }
        if (!READY.contains(table.name)) {
            table.create(db);
            READY.add(table.name);
        }
        return table;
    }

    static synchronized SQLiteDatabase db() {
        Context context = LitePalApplication.getContext();
        if (helper == null || openedWith != context) {
            if (helper != null) {
                helper.close();
            }
            openedWith = context;
            READY.clear();
            // The database version is fixed at 1 and both callbacks do nothing. LitePal instead
            // takes the database name and version from litepal.xml, creates the tables of the
            // mapped classes when the database is created, and upgrades them when the version
            // rises. Here each table is made by create only when its class is first used.
            helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // each table is created when its class is first used
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // one version only; columns of new fields are added when used
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("create table if not exists \"").append(name)
                .append("\" (id integer primary key autoincrement");
        for (Field field : columns) {
            sql.append(", ").append(definition(field));
        }
        db.execSQL(sql.append(")").toString());
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("pragma table_info(\"" + name + "\")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        // Columns are only ever added here, never dropped or changed in type. LitePal's upgrade
        // also removes the columns of fields that were taken out of a class.
        for (Field field : columns) {
            if (!existing.contains(column(field))) {
                db.execSQL("alter table \"" + name + "\" add column " + definition(field));
            }
        }
    }

    private static String definition(Field field) {
        String sql = "\"" + column(field) + "\" " + sqlType(field.getType());
        Column annotation = field.getAnnotation(Column.class);
        if (annotation != null && !TextUtils.isEmpty(annotation.defaultValue())) {
            sql += " default " + DatabaseUtils.sqlEscapeString(annotation.defaultValue());
        }
        return sql;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "integer";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        } else if (type == String.class || type == char.class || type == Character.class) {
            return "text";
        } else if (type == byte[].class) {
            return "blob";
        }
        return null;
    }

    /**
     * The values of the object's columns. With onlyChanged, only fields that differ from their
     * type's default (0, false, null) are taken, as LitePal does for updates; otherwise all
     * fields are, nulls as null unless skipNulls.
     */
    ContentValues values(Object object, boolean onlyChanged, boolean skipNulls) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns) {
                Object value = field.get(object);
                String column = column(field);
                if (value == null) {
                    if (!onlyChanged && !skipNulls) {
                        values.putNull(column);
                    }
                } else if (!onlyChanged || !isDefault(value)) {
                    put(values, column, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static boolean isDefault(Object value) {
        if (value instanceof Boolean) {
            return !(Boolean) value;
        } else if (value instanceof Character) {
            return (Character) value == 0;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0;
        }
        return false;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Character) {
            values.put(column, String.valueOf(value));
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, value.toString());
        }
    }

    /** Rows of the query as objects of the entity class. */
    <T> List<T> read(Cursor cursor) {
        List<T> list = new ArrayList<>();
        try {
            // Only a no-argument constructor is accepted here. LitePal can also build an object
            // through a constructor with arguments, filling those arguments with default values.
            Constructor<?> constructor = entity.getDeclaredConstructor();
            constructor.setAccessible(true);
            int idIndex = cursor.getColumnIndex(ID);
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T object = (T) constructor.newInstance();
                long id = cursor.getLong(idIndex);
                ((DataSupport) object).baseObjId = id;
                setId(object, id);
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(column(field));
                    if (index >= 0) {
                        field.set(object, get(cursor, index, field.getType()));
                    }
                }
                list.add(object);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + entity.getName(), e);
        } finally {
            cursor.close();
        }
        return list;
    }

    void setId(Object object, long id) {
        if (idField == null) {
            return;
        }
        try {
            Class<?> type = idField.getType();
            idField.set(object, type == int.class || type == Integer.class ? (Object) (int) id : (Object) id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Cursor cursor, int index, Class<?> type) {
        boolean isNull = cursor.isNull(index);
        if (type == int.class) {
            return cursor.getInt(index);
        } else if (type == long.class) {
            return cursor.getLong(index);
        } else if (type == short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class) {
            return cursor.getDouble(index);
        } else if (type == char.class) {
            String s = cursor.getString(index);
            return s == null || s.isEmpty() ? (char) 0 : s.charAt(0);
        } else if (isNull) {
            return null;
        } else if (type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == Long.class) {
            return cursor.getLong(index);
        } else if (type == Short.class) {
            return cursor.getShort(index);
        } else if (type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == Character.class) {
            String s = cursor.getString(index);
            return s.isEmpty() ? null : s.charAt(0);
        } else if (type == Date.class) {
            return new Date(cursor.getLong(index));
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        return cursor.getString(index);
    }

    /** The where clause and its arguments from LitePal conditions: clause first, then values. */
    static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length <= 1) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }
}
