// Stand-in for the Aliyun player SDK (not served): only the members this app calls.
package com.cicada.player.utils;

import android.content.Context;
import android.util.Log;

/** The player's log: its level and whether it goes to the console (logcat). */
public class Logger {
    private static Logger instance;

    public enum LogLevel {
        AF_LOG_LEVEL_NONE,
        AF_LOG_LEVEL_DEBUG
    }

    private LogLevel level = LogLevel.AF_LOG_LEVEL_NONE;
    private boolean console;

    public static synchronized Logger getInstance(Context context) {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void setLogLevel(LogLevel level) {
        this.level = level;
    }

    public void enableConsoleLog(boolean enable) {
        console = enable;
    }

    /** Used by the player for its own messages. */
    public static void d(String tag, String msg) {
        Logger logger = instance;
        if (logger != null && logger.console && logger.level == LogLevel.AF_LOG_LEVEL_DEBUG) {
            Log.d(tag, msg);
        }
    }
}
