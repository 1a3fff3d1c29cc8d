/*
 * Keeps app settings in one private SharedPreferences file, plus one flag mirrored into a second
 * file for the Flutter side. Every call reopens the file through sp(context), so callers need only
 * a Context. Writes go through an editor and apply(), which updates the in-memory copy at once and
 * saves to disk in the background. The generic put/get pair picks the typed accessor from the
 * runtime type of the value or the default, while the typed helpers fix the type in their
 * signature. Readers and writers must agree on each key's type.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.PrefKeys;

/**
 * SharedPreferences 工具类. Every value lives in one preferences file under the key the caller
 * passes. put/set/save/putString/saveString/putSharedString are the names the callers use for the
 * same write; get, getString and readString for the same read.
 */
public class SpUtil {

    /**
     * Name of the shared file; changing it makes every value already saved unreachable.
     */
    public static final String FILE_NAME = "zhixin_sp";

    private SpUtil() {
    }

    /**
     * Looks the file up by name on each call; Context.MODE_PRIVATE keeps it to this app.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes by the value's type: String, Integer, Boolean, Long and Float keep their type; null
     * removes the key; any other object is stored as its toString().
     */
    public static void put(Context context, String key, Object value) {
        // One editor per call, so each put commits only this one key.
        SharedPreferences.Editor editor = sp(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types, such as Double, are stored as their string form; for example 1.5 is
            // stored as "1.5" and must be read back as a String.
            editor.putString(key, value.toString());
        }
        // apply() reports no failure; the new value is visible to reads at once, even before it
        // reaches disk.
        editor.apply();
    }

    public static void set(Context context, String key, Object value) {
        put(context, key, value);
    }

    public static void save(Context context, String key, Object value) {
        put(context, key, value);
    }

    /**
     * Reads with the type of the default value; a null default reads a String.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultValue) {
        SharedPreferences sp = sp(context);
        // The branch is chosen from the default, so get(ctx, "count", 0) calls getInt. If the key
        // was stored with another type, SharedPreferences throws ClassCastException.
        if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(sp.getInt(key, (Integer) defaultValue));
        } else if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defaultValue));
        } else if (defaultValue instanceof Long) {
            return (T) Long.valueOf(sp.getLong(key, (Long) defaultValue));
        } else if (defaultValue instanceof Float) {
            return (T) Float.valueOf(sp.getFloat(key, (Float) defaultValue));
        }
        // Any other default is turned into a string first, and the stored value must be a String
        // or absent.
        return (T) sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    /**
     * An absent key reads as the empty string, not null.
     */
    public static String get(Context context, String key) {
        return getString(context, key, "");
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putSharedString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return sp(context).getString(key, defaultValue);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String readString(Context context, String key) {
        return getString(context, key, "");
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return sp(context).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return sp(context).getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return sp(context).getLong(key, defaultValue);
    }

    /**
     * 登录状态: stored under PrefKeys.KEY_IS_LOGIN and mirrored to the Flutter side's own file,
     * so both sides read the same state.
     */
    public static void setLoginState(Context context, boolean login) {
        // Written to the app file first, then to the Flutter file under its own key. The two
        // apply() calls are separate, so they are not one atomic write.
        putBoolean(context, PrefKeys.KEY_IS_LOGIN, login);
        context.getSharedPreferences(PrefKeys.FLUTTER_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(PrefKeys.FLUTTER_KEY_IS_LOGIN, login).apply();
    }

    public static void putLoginState(Context context, boolean login) {
        setLoginState(context, login);
    }

    public static void putRememberLogin(Context context, boolean remember) {
        setLoginState(context, remember);
    }
}
